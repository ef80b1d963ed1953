/*
 * Callback pair that reports either a string-and-integer result or a failure reason.
 */
package net.torleza.flex;

public interface FlexGetPointListener {
	void	onSuccess(String value, int intvalue);
	void	onFail(String reason);
}
