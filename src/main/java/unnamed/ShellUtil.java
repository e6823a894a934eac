/*
 * setFilePermission runs chmod with its two arguments in order, and it does not wait for the
 * process or read its exit status. Runtime.exec splits the command on whitespace, so an argument
 * containing spaces becomes several arguments.
 */
package unnamed;

import java.io.IOException;

public class ShellUtil
{

    public ShellUtil()
    {
    }

    public static void init()
    {
    }

    public static void setFilePermission(String s, String s1)
    {
        try
        {
            String s2 = (new StringBuilder("chmod ")).append(s).append(" ").append(s1).toString();
            Runtime.getRuntime().exec(s2);
            return;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }
}
