/*
 * Declares the HistoryUtil class with no members.
 */
package fakecall.app.com.fakecall.util;

public class HistoryUtil {
}
