/*
 * Paints with the raw bytes of dropped files, reading each run of three bytes as one RGB colour on
 * a 200 by 200 image. Each of the seven slots holds one file's bytes and a read cursor; draw()
 * renders the toolbar, the brush slider and the slot previews, then routes mouse presses to tool
 * choice, slot choice, the round or square brush, or the flood fill. Every painted pixel records
 * its slot and byte offset in fileIndex and offsetIndex, so export() can reread each pixel at
 * shifted offsets to animate a GIF. Drops arrive on another thread, so draw() and the slot's drop
 * handler both hold the sketch's lock.
 */
import gifAnimation.GifMaker;

import processing.core.PApplet;
import processing.core.PImage;

import sojamo.drop.DropEvent;
import sojamo.drop.DropListener;
import sojamo.drop.SDrop;

public class dataPaint extends PApplet
{
  int nbFiles = 7;
  /**
   * Bytes per slot; null means the slot has no file, and every read first checks for it.
   */
  byte[][] data = new byte[nbFiles][];
  int currentFile = 0;
  /**
   * Per-slot read cursor, moved three bytes for each pixel painted from that slot and wrapped by
   * the file length.
   */
  int[] index = new int[nbFiles];
  int brushSize = 10;
  PImage painting;
  int prevX = 0, prevY = 0;
  boolean firstPress = true;

  /**
   * Slot each canvas pixel was painted from, indexed [x][y], or -1 while unpainted.
   */
  int[][] fileIndex;
  int[][] offsetIndex;

  /**
   * Side of a slot's preview square; slots are stacked dpSize+10 pixels apart, and both the drop
   * targets and slot picking use that spacing.
   */
  int dpSize = 20;

  int nbTools = 4;
  int selectedTool = 0 ;

  SDrop drop;
  DropSlot[] slots = new DropSlot[nbFiles];

  boolean[][] fillDone;

  public void setup()
  {
    frameRate(30);
    noSmooth();

    size(300, 300);
    background(0);

    painting = createImage(200, 200, RGB);

    fileIndex = new int[painting.width][painting.height];
    offsetIndex = new int[painting.width][painting.height];

    // Setup drop
    drop = new SDrop(this);

    for (int i = 0; i < nbFiles; i++)
    {
      index[i] = 0;

      // Add drop slots
      slots[i] = new DropSlot(i);

      drop.addDropListener(slots[i]);
    }

    // Black pixels marked -1 tell export() which pixels to clear and the fill tool which region
    // counts as unpainted.
    for (int x = 0; x < painting.width; x++)
    {
      for (int y = 0; y < painting.height; y++)
      {
        painting.set(x, y, color(0));
        fileIndex[x][y] = -1;
        offsetIndex[x][y] = -1;
      }
    }

    textSize(8);
  }

  public synchronized void draw()
  {
    background(0);

    noFill();
    stroke(80);
    line(100, 50, 200, 50);
    stroke(255);
    // The slider maps mouseX to brushSize = (mouseX-100)/2, so this puts the circle back under the
    // mouse; mouseX 150 gives size 25, drawn at x 150.
    ellipse(100+brushSize*2, 50, brushSize, brushSize);

    for (int i = 0; i < nbTools; i++)
    {
      noFill();
      if (i == selectedTool)
      {
        stroke(255);
      }
      else
      {
        stroke(80);
      }

      pushMatrix();
      translate(100+i*20, 10);
      rect(0, 0, 15, 15);
      stroke(80);
      // Icons for tool 0 round brush, 1 square brush, 2 fill and 3 export.
      if (i == 0)ellipse(7, 7, 9, 9);
      if (i == 1)rect(3, 3, 9, 9);
      if (i == 2)triangle(3, 3, 12, 3, 7, 12);
      if (i == 3)
      {
        rect(3, 3, 9, 9);
        rect(5, 5, 5, 3);
      }
      popMatrix();
    }

    for (int i = 0; i < data.length; i++)
    {
      noFill();
      stroke(80);
      if (i == currentFile)
      {
        stroke(255);
      }
      rect(10, 10+i*(dpSize+10), dpSize, dpSize);
      if (data[i] == null)
      {
        text("<- drag and", 10+dpSize+5, 18+i*(dpSize+10));
        text("drop file here", 10+dpSize+5, 28+i*(dpSize+10));
      }

      for (int x = 0; x < dpSize-1; x++)
      {
        for (int y = 0; y < dpSize-1; y++)
        {
          if (data[i] != null)
          {
            // The preview starts at the slot's current cursor, so it shifts as painting uses up
            // bytes; preview pixel (x,y) reads bytes index+(x+y*dpSize)*3 onward, wrapped by the
            // length.
            stroke(data[i][(index[i]+(x+y*dpSize)*3+0)%data[i].length]&0xFF, 
            data[i][(index[i]+(x+y*dpSize)*3+1)%data[i].length]&0xFF, 
            data[i][(index[i]+(x+y*dpSize)*3+2)%data[i].length]&0xFF);
          } else
          {
            stroke(32);
          }
          point(11+x, 11+i*(dpSize+10)+y);
        }
      }
    }

    if (mousePressed)
    {
      if (mouseX > 100 && mouseX < 200)
      {
        if (mouseY <= 25)
        {
          // Buttons are 20 pixels wide from x 100, so integer division gives the button number;
          // mouseX 145 gives 2, the fill tool.
          if (floor((mouseX-100)/20) < 3)
          {
            selectedTool = floor((mouseX-100)/20);
          }
          if (floor((mouseX-100)/20) == 3)
          {
            export();
          }
        }
      }


      if (mouseX > 100 && mouseX < 200)
      {
        if (mouseY > 40 && mouseY < 60)
        {
          // mouseX 101 to 199 gives a brush radius of 0 to 49.
          brushSize = floor((mouseX-100)/2);
        }
      }

      if (mouseX < dpSize+10)
      {
        // Rows are 30 pixels apart from y 10; mouseY 75 gives 65/30 = 2, the third slot.
        currentFile = floor(mouseY-10)/(dpSize+10)%data.length;
      }

      // The canvas is drawn at (90,90), so subtracting 90 gives image coordinates.
      if (mouseX >= 90 && mouseX < 290)
      {
        if (mouseY >= 90 && mouseY < 290)
        {
          if (selectedTool == 0 || selectedTool == 1)
          {
            // Without this guard, holding the mouse still would keep moving the cursor and
            // recolouring the same pixels every frame.
            if (prevX != mouseX || prevY != mouseY || firstPress)
            {
              firstPress = false;
              for (int i = -brushSize; i < brushSize; i++)
              {
                for (int j = -brushSize; j <brushSize; j++)
                {
                  if (mouseX-90+i >= 0 && mouseX-90+i < painting.width)
                  {
                    if (mouseY-90+j >= 0 && mouseY-90+j < painting.height)
                    {
                      // The round brush keeps offsets strictly inside the radius; the square brush
                      // paints the whole 2*brushSize square.
                      if (sq(i)+sq(j) < sq(brushSize) || selectedTool == 1)
                      {
                        if (data[currentFile] != null)
                        {
                          // The cursor moves before the read, so a fresh file of length 10 paints
                          // its first pixel from bytes 3, 4 and 5.
                          index[currentFile] = (index[currentFile]+3)%(data[currentFile].length);

                          painting.set(mouseX-90+i, mouseY-90+j, color(data[currentFile][index[currentFile]%data[currentFile].length]&0xFF, 
                          data[currentFile][(index[currentFile]+1)%data[currentFile].length]&0xFF, 
                          data[currentFile][(index[currentFile]+2)%data[currentFile].length]&0xFF));
                          fileIndex[mouseX-90+i][mouseY-90+j]=currentFile;
                          offsetIndex[mouseX-90+i][mouseY-90+j]=index[currentFile];
                        }
                      }
                    }
                  }
                }
              }
            }
          }

          // The fill runs again on each frame while the button is held.
          if (selectedTool == 2)
          {
            fillWithFile(mouseX-90, mouseY-90);
          }
        }
      }
    } else
    {
      firstPress = true;
    }

    image(painting, 90, 90);

    noFill();
    stroke(160);
    rect(90, 90, 200, 200);

    prevX = mouseX;
    prevY = mouseY;
  }


  /**
   * Handles drops on the sketch as a whole, which take no action; slot drops go to DropSlot.
   */
  public void dropEvent(DropEvent e) {
    if (e.isFile()) {
    }

    if (e.isURL()) {
    }
  }


  /**
   * One drop target per slot, placed over its preview square; inside it, index is the slot number
   * and hides the sketch's cursor array.
   */
  class DropSlot extends DropListener
  {
    int index = 0;
    DropSlot(int _index)
    {
      this.index = _index;
      setTargetRect(10, 10+_index*(dpSize+10), dpSize, dpSize);
    }

    public void dropEvent(DropEvent e)
    {
      // Read before the sketch is held, so draw() goes on while a large file loads.
      byte[] bytes = loadBytes(e.file());
      // Drops arrive on the window's event thread, so the slot changes only between draw() calls.
      synchronized (dataPaint.this)
      {
        currentFile = index;
        data[currentFile] = null;
        // index[currentFile] is not reset, and pixels painted earlier from this slot now read the
        // new bytes; every read takes the modulo of the new length.
        // An empty file has no length to take it of, so it leaves the slot empty.
        if (bytes != null && bytes.length > 0)data[currentFile] = bytes;
      }
    }
  }

  /**
   * Flood fills the 4-connected region whose pixels share the clicked pixel's slot (or are all
   * unpainted) with colours from the current slot. Each pass scans the whole image and marks
   * target pixels that are the seed or touch a marked pixel, and passes repeat until one marks
   * nothing. Growth toward higher x and y can cover many pixels in one pass, while growth back
   * toward lower x or y needs extra passes.
   */
  public void fillWithFile(int _x, int _y)
  {
    if (data[currentFile] == null)
    {
      return;
    }

    fillDone = new boolean[fileIndex.length][fileIndex[0].length];

    for (int x = 0; x < fileIndex.length; x++)
    {
      for (int y = 0; y < fileIndex[x].length; y++)
      {
        fillDone[x][y] = false;
      }
    }

    // -1 here makes the fill cover a connected unpainted area.
    int targetFile = fileIndex[_x][_y];
    int changed = -1;
    while (changed != 0)
    {
      changed = 0;

      for (int x = 0; x < fileIndex.length; x++)
      {
        for (int y = 0; y < fileIndex[x].length; y++)
        {
          if (!fillDone[x][y])
          {
            if (fileIndex[x][y] == targetFile)
            {
              int near = 0;
              if (x+1 < fileIndex.length)
              {
                if (fillDone[x+1][y])near = 1;
              }

              if (y+1 < fileIndex[0].length)
              {
                if (fillDone[x][y+1])near = 1;
              }

              if (x-1 >= 0)
              {
                if (fillDone[x-1][y])near = 1;
              }

              if (y-1 >= 0)
              {
                if (fillDone[x][y-1])near = 1;
              }

              if (x == _x && y == _y)
              {
                near = 1;
              }

              if (near != 0)
              {

                fillDone[x][y] = true;
                // Each filled pixel moves the cursor and records its slot and offset, as the
                // brushes do.
                index[currentFile] = (index[currentFile]+3)%(data[currentFile].length);
                painting.set(x, y, color(data[currentFile][index[currentFile]%data[currentFile].length]&0xFF, 
                data[currentFile][(index[currentFile]+1)%data[currentFile].length]&0xFF, 
                data[currentFile][(index[currentFile]+2)%data[currentFile].length]&0xFF));
                fileIndex[x][y]=currentFile;
                offsetIndex[x][y]=index[currentFile];
                changed++;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Writes the canvas to result.png, then renders 20 GIF frames in which every painted pixel reads
   * its file further along.
   */
  public void export()
  {
    painting.save("result.png");

    // Keep a copy to restore once the animation frames have been drawn over the painting
    PImage image = painting.get();

    GifMaker export = new GifMaker(this, "export.gif");
    export.setRepeat(0);

    // Black becomes transparent, covering both unpainted pixels and any painted pixel whose bytes
    // give pure black.
    export.setTransparent(0, 0, 0);

    int frames = 20;

    for (int frame = 0; frame < frames; frame++)
    {
      for (int x = 0; x < painting.width; x++)
      {
        for (int y = 0; y < painting.height; y++)
        {
          if (fileIndex[x][y] == -1)
          {
            painting.set(x, y, color(0));
          } else if (data[fileIndex[x][y]] != null)
          {
            // Shifts each pixel's stored offset by frame/frames of its file length, so the 20
            // frames cycle through the whole file; e.g. length 1000 at frame 5 adds 250 bytes.
            // A pixel whose slot was emptied since keeps its painted colour.
            int offset = floor(offsetIndex[x][y]+(frame/(float)frames)*data[fileIndex[x][y]].length)%data[fileIndex[x][y]].length;
            painting.set(x, y, color(data[fileIndex[x][y]][(offset+0)%data[fileIndex[x][y]].length]&0xFF, 
            data[fileIndex[x][y]][(offset+1)%data[fileIndex[x][y]].length]&0xFF, 
            data[fileIndex[x][y]][(offset+2)%data[fileIndex[x][y]].length]&0xFF));
          }
        }
      }
      // The frame is drawn into painting itself, which is why the copy is put back afterwards.
      export.addFrame(painting);
    }

    export.finish();

    painting = image;
  }

  /**
   * Starts the sketch by class name, passing on any command-line arguments after it.
   */
  static public void main(String[] _args) {
    String[] arg = {
      "dataPaint"
    };
    if (_args != null) {
      PApplet.main(concat(arg, _args));
    } else {
      PApplet.main(arg);
    }
  }
}
