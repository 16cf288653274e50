/*
 * Runs the dataPaint sketch in a real window whose sketch folder is a fresh temporary folder, then
 * drives it one frame at a time instead of through its animation thread. press feeds a click
 * through two draw() calls, and dropFile writes a file and hands it to the sketch's drop handler
 * as a real drop would be. The tests then check slot data, the selected slot and tool, brush size,
 * the per-pixel fileIndex and offsetIndex grids, screen pixels and the exported files.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import processing.core.PApplet;

import sojamo.drop.DropEvent;

class dataPaintTest
{
  @TempDir
  File folder;
  dataPaint sketch;

  @BeforeEach
  void start() throws Exception
  {
    // Started as main starts it, with the sketch folder in a temporary folder; once setup() has run
    // the animation thread stops so that the tests drive draw() themselves.
    sketch = new dataPaint();
    // The sketch path makes savePath resolve into the temporary folder, which is where the export
    // test reads result.png and export.gif from.
    PApplet.runSketch(new String[] {"--sketch-path=" + folder, "dataPaint"}, sketch);
    while (sketch.frameCount < 2)
    {
      Thread.sleep(20);
    }
    sketch.noLoop();
    // noLoop does not cut short a frame already running, so this pause lets it end before the
    // tests call draw() themselves.
    Thread.sleep(200);
  }

  @AfterEach
  void stop()
  {
    // Disposing the window keeps one window from piling up per test.
    sketch.frame.dispose();
  }

  /**
   * The first draw() sees the button down at the point and the second sees it released, so each
   * call acts as one click.
   */
  void press(int _x, int _y)
  {
    sketch.mouseX = _x;
    sketch.mouseY = _y;
    sketch.mousePressed = true;
    sketch.draw();
    sketch.mousePressed = false;
    sketch.draw();
  }

  /**
   * Byte i is the low eight bits of i*seed+40; with seed 7 the file starts 40, 47, 54. Different
   * seeds give different contents, so an overwritten slot can be told apart.
   */
  byte[] dropFile(int _x, int _y, String _name, int _seed) throws Exception
  {
    byte[] bytes = new byte[999];
    for (int i = 0; i < bytes.length; i++)
    {
      bytes[i] = (byte) (i * _seed + 40);
    }
    File file = new File(folder, _name);
    Files.write(file.toPath(), bytes);
    // A null URL makes this a file drop, so it reaches both the sketch's dropEvent and every
    // listener whose rectangle holds the point.
    sketch.drop.dispatch(new DropEvent(_x, _y, file, null));
    return bytes;
  }

  @Test
  void startOpensWindowWithEmptySlotsAndCanvas()
  {
    assertTrue(sketch.frame.isVisible());
    assertEquals(300, sketch.width);
    assertEquals(200, sketch.painting.width);
    for (int i = 0; i < sketch.nbFiles; i++)
    {
      assertNull(sketch.data[i]);
    }
    assertEquals(-1, sketch.fileIndex[100][100]);
    assertEquals(sketch.color(32), sketch.get(11, 11));
  }

  @Test
  void dropOnSlotLoadsAndSelectsItAndDropBesideLoadsNothing() throws Exception
  {
    byte[] first = dropFile(15, 75, "first.bin", 7);
    assertArrayEquals(first, sketch.data[2]);
    assertEquals(2, sketch.currentFile);
    sketch.draw();
    // Masking with 0xFF turns each signed byte into 0 to 255; the slot's first three bytes give
    // its preview colour.
    assertEquals(sketch.color(first[0] & 0xFF, first[1] & 0xFF, first[2] & 0xFF), sketch.get(11, 71));

    // x = 50 lies outside the slot column, so no slot changes.
    dropFile(50, 75, "beside.bin", 3);
    assertArrayEquals(first, sketch.data[2]);
    assertNull(sketch.data[1]);
    assertNull(sketch.data[3]);

    byte[] second = dropFile(15, 75, "second.bin", 11);
    assertArrayEquals(second, sketch.data[2]);

    // An empty file empties the slot; its preview, and the export of pixels painted from it before,
    // go on working.
    press(150, 150);
    File empty = new File(folder, "empty.bin");
    Files.write(empty.toPath(), new byte[0]);
    sketch.drop.dispatch(new DropEvent(15, 75, empty, null));
    assertNull(sketch.data[2]);
    sketch.draw();
    press(165, 10);
    assertTrue(new File(folder, "export.gif").exists());
  }

  @Test
  void clickInSlotColumnSelectsAndOutlinesSlot()
  {
    press(15, 45);
    assertEquals(1, sketch.currentFile);
    assertEquals(sketch.color(255), sketch.get(10, 40));
    assertEquals(sketch.color(80), sketch.get(10, 10));
  }

  @Test
  void clickOnToolCellSelectsTool()
  {
    press(145, 10);
    assertEquals(2, sketch.selectedTool);
  }

  @Test
  void clickOnSliderSetsBrushSize()
  {
    press(130, 50);
    assertEquals(15, sketch.brushSize);
  }

  @Test
  void roundBrushPaintsDiscFromSelectedSlotAndNothingWhileEmpty() throws Exception
  {
    // The slider press sets a small brush; the press at (150,150) lands on canvas cell (60,60).
    press(106, 50);
    press(150, 150);
    assertEquals(-1, sketch.fileIndex[60][60]);

    byte[] bytes = dropFile(15, 15, "paint.bin", 7);
    press(150, 150);
    assertEquals(0, sketch.fileIndex[60][60]);
    // The round brush leaves the diagonal cell (57,57) empty, while the square brush below covers
    // 57 to 62 on both axes.
    assertEquals(-1, sketch.fileIndex[57][57]);
    int offset = sketch.offsetIndex[60][60];
    // offsetIndex holds the byte offset into the slot's data; three bytes from it give the pixel's
    // colour.
    assertEquals(sketch.color(bytes[offset] & 0xFF, bytes[offset+1] & 0xFF, bytes[offset+2] & 0xFF), sketch.painting.get(60, 60));
  }

  @Test
  void squareBrushPaintsWholeSquare() throws Exception
  {
    dropFile(15, 15, "paint.bin", 7);
    press(125, 10);
    press(106, 50);
    press(150, 150);
    assertEquals(0, sketch.fileIndex[57][57]);
    assertEquals(0, sketch.fileIndex[62][62]);
    assertEquals(-1, sketch.fileIndex[63][63]);
  }

  @Test
  void fillCoversConnectedRegionOfSameSlotOnlyAndNothingWhileEmpty() throws Exception
  {
    dropFile(15, 15, "paint.bin", 7);
    press(125, 10);
    press(106, 50);
    press(150, 150);
    press(145, 10);
    press(15, 45);
    // Filling from empty slot 1 changes nothing; once slot 1 is loaded, the fill covers the canvas
    // except slot 0's square.
    press(91, 91);
    assertEquals(-1, sketch.fileIndex[0][0]);

    dropFile(15, 45, "fill.bin", 11);
    press(91, 91);
    assertEquals(1, sketch.fileIndex[0][0]);
    assertEquals(1, sketch.fileIndex[199][199]);
    assertEquals(0, sketch.fileIndex[60][60]);
  }

  @Test
  void exportWritesPngAndLoopingGifAndKeepsPainting() throws Exception
  {
    dropFile(15, 15, "paint.bin", 7);
    press(150, 150);
    // The snapshot shows that exporting leaves the painting's pixels unchanged.
    int[] before = sketch.painting.pixels.clone();
    press(165, 10);
    assertArrayEquals(before, sketch.painting.pixels);

    // Alpha is masked off on both sides, so only RGB is compared.
    assertEquals(before[60*200+60] & 0xFFFFFF, ImageIO.read(new File(folder, "result.png")).getRGB(60, 60) & 0xFFFFFF);
    try (ImageInputStream in = ImageIO.createImageInputStream(new File(folder, "export.gif")))
    {
      ImageReader reader = ImageIO.getImageReaders(in).next();
      reader.setInput(in);
      // Passing true makes the reader scan the whole stream to count all frames.
      assertEquals(20, reader.getNumImages(true));
      assertEquals(200, reader.getWidth(0));
      IIOMetadataNode first = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0");
      // The NETSCAPE application extension is the GIF block that carries the loop count.
      assertEquals("NETSCAPE", ((IIOMetadataNode) first.getElementsByTagName("ApplicationExtension").item(0)).getAttribute("applicationID"));
      assertEquals("TRUE", ((IIOMetadataNode) first.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("transparentColorFlag"));
    }
  }
}
