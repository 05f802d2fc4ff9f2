package TelraTra;

import java.io.PipedOutputStream;
import java.io.PrintStream;

/**
 * Class used to autnonmously write stack trace data to an OutputStream.
 */

class ThreadedWriter implements Runnable
{

    // Outstream to write

    protected PipedOutputStream outStream = new PipedOutputStream();

    // Exception to trace - stored locally

    protected Exception printException;

    // Constructor takes Exception as parameter

    public ThreadedWriter(Exception ex)
    {

        printException = ex;

    }

    // Get stream - stream will be loaded by producer

    public PipedOutputStream getStream()
    {

        return outStream;

    }

    // Run method - writes the stack trace into the pipe

    public void run()
    {

        try
        {

            // Runs on its own thread and must never run on the thread that reads the pipe.
            printException.printStackTrace(new PrintStream(outStream));
            outStream.flush();
            // Closing the pipe ends the reader's readLine loop. Errors are swallowed, and the pipe
            // is then left open.
            outStream.close();

        }
        catch (Exception e)
        {
        }

    }

}
