// Stand-in for Processing 1's MovieMaker: pipes the sketch's frames to Debian's ffmpeg.
package processing.video;

import java.nio.ByteBuffer;

import processing.core.PApplet;

public class MovieMaker {

  PApplet parent;
  Process ffmpeg;
  ByteBuffer frame;

  // the codec's four characters name the encoder; quality is left to it
  public MovieMaker(PApplet parent, int width, int height, String filename, int fps, int codec, int quality) {
    this.parent = parent;
    String encoder = new String(ByteBuffer.allocate(4).putInt(codec).array());
    ffmpeg = PApplet.exec(new String[] {"ffmpeg", "-v", "error", "-y", "-f", "rawvideo", "-pix_fmt", "argb",
        "-s", width + "x" + height, "-r", "" + fps, "-i", "-", "-c:v", encoder, parent.savePath(filename)});
    frame = ByteBuffer.allocate(width * height * 4);
  }

  public void addFrame() {
    parent.loadPixels();
    frame.asIntBuffer().put(parent.pixels);
    try {
      ffmpeg.getOutputStream().write(frame.array());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void finish() {
    try {
      ffmpeg.getOutputStream().close();
      ffmpeg.waitFor();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
