// Stand-in for DropEvent of Processing's sDrop library, which Maven Central does not serve:
// one dropped file or URL and the point, in sketch coordinates, where it was dropped.
package sojamo.drop;

import java.io.File;
import java.net.URL;

public class DropEvent
{
  final int x, y;
  final File file;
  final URL url;

  public DropEvent(int _x, int _y, File _file, URL _url)
  {
    x = _x;
    y = _y;
    file = _file;
    url = _url;
  }

  public boolean isFile()
  {
    return file != null;
  }

  public boolean isURL()
  {
    return url != null;
  }

  public File file()
  {
    return file;
  }
}
