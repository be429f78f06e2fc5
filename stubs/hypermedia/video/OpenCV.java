// Stand-in for hypermedia.video OpenCV library for Processing: hands on to Debian's OpenCV Java bindings.
package hypermedia.video;

import java.awt.Rectangle;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.opencv.core.*;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;
import org.opencv.videoio.VideoCapture;

import processing.core.PApplet;
import processing.core.PImage;

public class OpenCV {

  static {
    System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
  }

  VideoCapture capture;
  Size size;
  CascadeClassifier classifier;
  Mat frame = new Mat();
  Mat next = new Mat();
  Mat bgra = new Mat();
  Mat grey = new Mat();

  public OpenCV(PApplet parent) {
  }

  public void movie(String path, int width, int height) {
    capture = new VideoCapture(path);
    size = new Size(width, height);
  }

  public void cascade(String name) {
    classifier = new CascadeClassifier("/usr/share/opencv4/haarcascades/" + name);
  }

  public void read() {
    // at the end of the movie the last frame stays
    if (capture.read(next)) {
      Imgproc.resize(next, frame, size);
    }
  }

  public PImage image() {
    Imgproc.cvtColor(frame, bgra, Imgproc.COLOR_BGR2BGRA);
    byte[] bytes = new byte[frame.cols() * frame.rows() * 4];
    bgra.get(0, 0, bytes);
    PImage img = new PImage(frame.cols(), frame.rows());
    ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(img.pixels);
    return img;
  }

  public Rectangle[] detect() {
    Imgproc.cvtColor(frame, grey, Imgproc.COLOR_BGR2GRAY);
    MatOfRect found = new MatOfRect();
    classifier.detectMultiScale(grey, found);
    Rect[] rects = found.toArray();
    Rectangle[] faces = new Rectangle[rects.length];
    for (int i = 0; i < rects.length; i++) {
      faces[i] = new Rectangle(rects[i].x, rects[i].y, rects[i].width, rects[i].height);
    }
    return faces;
  }
}
