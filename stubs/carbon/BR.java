// Stands in for carbon.BR, the binding field ids of the Carbon library (used by carbon/databinding/*).
package carbon;

public class BR {
  public static final int data = 1;
}
