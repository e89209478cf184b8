/*
 * Checked exception carrying an optional message and no other data.
 */
package unnamed;

public class BaseException extends Exception
{
  public BaseException()
  {
  }

  public BaseException(String message)
  {
    super(message);
  }
}
