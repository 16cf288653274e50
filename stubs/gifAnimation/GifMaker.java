// Stand-in for GifMaker of Processing's gifAnimation library, which Maven Central does not serve:
// only the members dataPaint calls; the encoding is handed to com.madgag's AnimatedGifEncoder.
package gifAnimation;

import java.awt.Color;
import java.awt.image.BufferedImage;

import com.madgag.gif.fmsware.AnimatedGifEncoder;

import processing.core.PApplet;
import processing.core.PImage;

public class GifMaker
{
  AnimatedGifEncoder encoder = new AnimatedGifEncoder();

  public GifMaker(PApplet _parent, String _filename)
  {
    // Resolved like PImage.save, so the GIF lands in the sketch's folder.
    encoder.start(_parent.savePath(_filename));
  }

  public void setRepeat(int _count)
  {
    encoder.setRepeat(_count);
  }

  public void setTransparent(int _red, int _green, int _blue)
  {
    encoder.setTransparent(new Color(_red, _green, _blue), true);
  }

  public void addFrame(PImage _image)
  {
    _image.loadPixels();
    BufferedImage frame = new BufferedImage(_image.width, _image.height, BufferedImage.TYPE_INT_RGB);
    frame.setRGB(0, 0, _image.width, _image.height, _image.pixels, 0, _image.width);
    encoder.addFrame(frame);
  }

  public void finish()
  {
    encoder.finish();
  }
}
