/**
* This program implements a generic Swing-based GUI wrapper to any program 
* needing only console for output and CLI for calling parameters
*/
public class TTGUIApplication {
  // Prevent instantiation
  private TTGUIApplication() {
  }

  /**
   * The frame builds and shows itself in frameInit during construction, so no reference is kept;
   * environment details print afterwards.
   */
  public static void main(String[] args) {
    // Create a new frame which is directly a window
    new TTGUI();

    try {
      System.out.println("User home         : '" + System.getProperty("user.home") + "'");
    } catch (Exception ex)
    {}

    try {
      System.out.println("Working directory : '" + System.getProperty("user.dir") + "'");
    } catch (Exception ex)
    {}

    try {
      System.out.println("OP System         : '" + System.getProperty("os.name") + "'");
    } catch (Exception ex)
    {}
  }
}
