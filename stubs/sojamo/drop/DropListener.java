// Stand-in for DropListener of Processing's sDrop library, which Maven Central does not serve:
// a receiver of the drops that land inside its target rectangle (sketch coordinates).
package sojamo.drop;

import java.awt.Rectangle;

public abstract class DropListener
{
  Rectangle targetRect = new Rectangle();

  public void setTargetRect(int _x, int _y, int _width, int _height)
  {
    targetRect = new Rectangle(_x, _y, _width, _height);
  }

  public abstract void dropEvent(DropEvent _event);
}
