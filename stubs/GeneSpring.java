// Stand-in for GeneSpring, the host program that loads this plug-in, which can't be had here.
// It does the host's part and no more: it opens the data file named by its argument and hands
// it to the plug-in, whose results come back on the standard output.
//   java -cp target/classes stubs/GeneSpring.java stubs/annotations.txt
import java.io.FileInputStream;

public class GeneSpring
{
  public static void main(String[] args) throws Exception {
    MainFrame.process(new FileInputStream(args[0]), System.out);
  }
}
