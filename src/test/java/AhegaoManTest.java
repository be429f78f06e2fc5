/*
 * Checks two behaviours of the AhegaoMan sketch. First, MakeRotatedImage must fill img_rotated by
 * sampling img_back at each angle. Second, a single draw call, fed a movie through the OpenCV
 * wrapper, must give canvas pixel (320, 180) the top-left colour of img_ahegao, leave angle at 3,
 * and record one frame through the MovieMaker.
 */
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;
import org.opencv.videoio.VideoCapture;
import org.opencv.videoio.Videoio;

import hypermedia.video.OpenCV;
import processing.video.MovieMaker;

public class AhegaoManTest {

  @Test
  public void rotatesBySamplingTheSource() {
    AhegaoMan sketch = new AhegaoMan();
    sketch.img_back = sketch.createImage(21, 21, AhegaoMan.ARGB);
    // Values start at 1 rather than 0, so every source pixel differs from the 0 left in rotated
    // pixels that sample outside the image.
    for (int i = 0; i < 21 * 21; i++) {
      sketch.img_back.pixels[i] = i + 1;
    }
    sketch.MakeRotatedImage();
    // At angle 0 the rotation must reproduce the source exactly.
    assertArrayEquals(sketch.img_back.pixels, sketch.img_rotated[0].pixels);
    // at 90, 10 right of the centre samples 10 below it
    assertEquals(sketch.img_back.get(10, 20), sketch.img_rotated[90].get(20, 10));
    // a corner at 45 samples outside and stays unset
    assertEquals(0, sketch.img_rotated[45].get(0, 0));
  }

  @Test
  public void coversTheFaceAndRecordsTheFrame() throws Exception {
    AhegaoMan sketch = new AhegaoMan();
    // Gives the sketch a base directory, so its relative paths resolve from the working directory.
    sketch.sketchPath = new File("").getAbsolutePath();
    // draw paints into g, so a JAVA2D canvas of the movie's 640 by 360 size must be created and
    // opened before the call.
    sketch.g = sketch.createGraphics(640, 360, AhegaoMan.JAVA2D);
    sketch.g.beginDraw();
    sketch.opencv = new OpenCV(sketch);
    sketch.opencv.movie("src/test/resources/face.mp4", 640, 360);
    sketch.opencv.cascade("haarcascade_frontalface_alt.xml");
    sketch.img_back = sketch.loadImage("ahegao_back.png");
    sketch.MakeRotatedImage();
    sketch.img_ahegao = sketch.loadImage("ahegao.png");
    File movie = File.createTempFile("ahegao", ".mov");
    sketch.mm = new MovieMaker(sketch, 640, 360, movie.getPath(), 30, 1919973985, 1024);
    sketch.draw();
    // finish closes the encoder's input and waits, so the file is complete before it is read back.
    sketch.mm.finish();
    assertEquals(sketch.img_ahegao.get(0, 0), sketch.g.get(320, 180));
    assertEquals(3, sketch.angle);
    // One draw call must give exactly one frame; the delta is 0 because the count comes back as a
    // double.
    assertEquals(1, new VideoCapture(movie.getPath()).get(Videoio.CAP_PROP_FRAME_COUNT), 0);
  }
}
