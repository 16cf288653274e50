// Stand-in for SDrop of Processing's sDrop library, which Maven Central does not serve: real drag
// and drop through java.awt.dnd on the sketch's component. Each dropped file goes to the sketch's
// own dropEvent(DropEvent) and to every listener whose target rectangle holds the drop point; a
// dropped URL goes to the sketch's dropEvent only.
package sojamo.drop;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

public class SDrop extends DropTargetAdapter
{
  PApplet parent;
  List<DropListener> listeners = new ArrayList<DropListener>();

  public SDrop(PApplet _parent)
  {
    parent = _parent;
    new DropTarget(_parent, DnDConstants.ACTION_COPY, this, true);
  }

  public void addDropListener(DropListener _listener)
  {
    listeners.add(_listener);
  }

  public void drop(DropTargetDropEvent _event)
  {
    _event.acceptDrop(DnDConstants.ACTION_COPY);
    Point p = _event.getLocation();
    Transferable t = _event.getTransferable();
    try
    {
      if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
      {
        for (Object f : (List<?>) t.getTransferData(DataFlavor.javaFileListFlavor))
        {
          dispatch(new DropEvent(p.x, p.y, (File) f, null));
        }
      } else if (t.isDataFlavorSupported(DataFlavor.stringFlavor))
      {
        dispatch(new DropEvent(p.x, p.y, null, new URL(((String) t.getTransferData(DataFlavor.stringFlavor)).trim())));
      }
      _event.dropComplete(true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      _event.dropComplete(false);
    }
  }

  public void dispatch(DropEvent _event) throws Exception
  {
    parent.getClass().getMethod("dropEvent", DropEvent.class).invoke(parent, _event);
    for (DropListener listener : listeners)
    {
      if (_event.isFile() && listener.targetRect.contains(_event.x, _event.y))
      {
        listener.dropEvent(_event);
      }
    }
  }
}
