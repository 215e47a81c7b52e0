/*
 * Names the directions a pass can take, with None meaning no pass.
 */
package ai

enum class PassDirection {
	Clockwise,
	Anticlockwise,
	Opposite,
	None
}
