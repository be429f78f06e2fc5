/*
 * Plays a user-chosen movie through OpenCV, finds faces in each frame and draws a spinning
 * background with a face image over each one, optionally recording the output. setup precomputes
 * 360 rotated backgrounds once, so draw only picks the copy for the current angle; the space key
 * ends the recording before exiting.
 */
import hypermedia.video.OpenCV;

import java.awt.Rectangle;

import processing.core.PApplet;
import processing.core.PImage;
import processing.video.MovieMaker;

public class AhegaoMan extends PApplet {

  boolean rec = true;   //録画するかどうか

  int fps = 30;         //fps
  int w = 1280;         //幅
  int h = 720;          //高さ

  int angle = 0;        //背景画像の回転角度

  OpenCV opencv;
  MovieMaker mm;

  PImage img_back;      //ここにはアヘ顔の背景画像
  PImage img_ahegao;
  PImage[] img_rotated = new PImage[360];   //1度ごとに回転させた背景画像

  public void setup() {
    size(w, h);
    String path = selectInput();
    // A cancelled file dialog gives null, and return stops setup from using the missing path.
    if (path == null) { exit(); return; }
    opencv = new OpenCV(this);
    //動画ファイル
    opencv.movie(path, width, height);
    opencv.cascade("haarcascade_frontalface_alt.xml");  //顔認識
    img_back = loadImage("ahegao_back.png");
    MakeRotatedImage();
    img_ahegao = loadImage("ahegao.png");
    imageMode(CORNER);
    if (rec) {
      //最後の2つのパラメータは動画のコーデックと品質
      mm = new MovieMaker(this, w, h, "ahegao.mov", fps,
                        1919973985, 1024);
      frameRate(fps);
    }
  }

  public void MakeRotatedImage() {
    img_back.loadPixels();
    int ox = img_back.width / 2;
    int oy = img_back.height / 2;

    for (int i = 0; i < 360; i++) {
      img_rotated[i] = createImage(img_back.width, img_back.height, ARGB);
    }
    // Each output pixel looks up its source pixel, so the rotated image has no holes; pixels whose
    // source falls outside the image are left untouched.
    for (int p = 0; p < 360; p++) {
      float theta = TWO_PI * p / 360;
      // Sine and cosine are kept as integers scaled by 1024; for example, 90 degrees gives s=1024
      // and c=0.
      int s = (int)(1024 * sin(theta));
      int c = (int)(1024 * cos(theta));

      for (int y = 0; y < img_back.height; y++) {
        for (int x = 0; x < img_back.width; x++) {
          // The shift applies to the whole sum, since a shift binds looser than + and -.
          int xor = (x - ox) * c - (y - oy) * s >> 10; // divide by 1024
          int yor = (x - ox) * s + (y - oy) * c >> 10;
          xor += ox;
          yor += oy;
          if (0 <= xor && xor < img_back.width && 0 <= yor && yor < img_back.height) {
            img_rotated[p].pixels[x + (y * img_back.width)] =
                          img_back.pixels[xor + (yor * img_back.width)];
          }
        }
      }
    }
  }

  public void draw() {
    opencv.read();
    image(opencv.image(), 0, 0);
    Rectangle[] faces = opencv.detect();
    for (int i = 0; i < faces.length; i++) {
      // The background is 1.4 times the face size and shifted back by 0.2, so it stays centred;
      // the face image at 0.8 with a 0.1 shift is centred too.
      image(img_rotated[angle], faces[i].x - faces[i].width * 0.2f, faces[i].y - faces[i].height * 0.2f, faces[i].width * 1.4f, faces[i].height * 1.4f);
      image(img_ahegao, faces[i].x + faces[i].width * 0.1f, faces[i].y + faces[i].height * 0.1f, faces[i].width * 0.8f, faces[i].height * 0.8f);
    }
    // save frame
    if (rec)
      mm.addFrame();
    angle += 3;
    // Wrapping keeps the index at multiples of 3 from 0 to 357.
    if (angle > 359) {
      angle = 0;
    }
  }

  public void keyPressed() {
    switch(key) {
      case ' ':
      // Finishing the recording before exit closes the movie file.
      if (rec)
          mm.finish();
      this.exit();
      break;
    }
  }

  public static void main(String args[]) {
    PApplet.main(new String[] {"--bgcolor=#FFFFFF", "AhegaoMan" });
  }
}
