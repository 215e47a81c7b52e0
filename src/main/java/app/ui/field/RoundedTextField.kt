/*
 * Shows a single-line text field inside a circular border, with the text, cursor and indicator
 * lines in the given colour and all sizes grown with the screen scale. The TextField's own shape
 * is also a circle, so its background follows the border. The field is controlled: it shows only
 * value and hands every edit to valueDidChange, so typed text appears only once the caller passes
 * it back as value. The keyboard's Done action clears focus.
 */
package app.ui.field

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.display.ScreenMetrics
import app.App

@Composable
fun RoundedTextField(
    appViewModel: App,
    value: String,
    placeholder: String? = null,
    color: Color,
    modifier: Modifier = Modifier,
    valueDidChange: (String) -> Unit
) {
    // Taken during composition so the Done action can clear focus from the field.
    val focusManager = LocalFocusManager.current

    // The scale is read once and kept across recompositions.
    val scaleFactor = remember { ScreenMetrics.instance.scale }
    // The border width and the text sizes below all grow with the screen scale. For example, scale
    // 1.5 gives a 4.5dp border and 24sp text.
    val borderWidth = (3 * scaleFactor).dp

    // The border is added after the caller's modifier, so any padding in that modifier lies
    // outside the border.
    val borderedModifier = modifier
        .border(
            width = borderWidth,
            color = color,
            shape = CircleShape
        )

    val fontWeight = FontWeight.Bold
    val fontSize = (16 * scaleFactor).sp
    val textStyle = TextStyle(
        fontWeight = fontWeight,
        fontSize = fontSize
    )

    // The placeholder slot is always passed but draws nothing when placeholder is null.
    TextField(
        modifier = borderedModifier,
        shape = CircleShape,
        colors = TextFieldDefaults.textFieldColors(
            textColor = color,
            cursorColor = color,
            focusedIndicatorColor = color,
            unfocusedIndicatorColor = color
        ),
        value = value,
        onValueChange = { valueDidChange(it) },
        textStyle = textStyle,
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        keyboardOptions = KeyboardOptions.Default.copy(imeAction = ImeAction.Done),
        singleLine = true,
        placeholder = {
            if (placeholder != null) {
                // At scale 1 the placeholder is 17sp and gray, compared with the 16sp bold text in
                // color once typing starts.
                Text(
                    text = placeholder,
                    color = Color.Gray,
                    fontSize = (17 * scaleFactor).sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
                )
            }
        },
    )
}
