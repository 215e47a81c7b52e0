package util

import app.dimens.scaled

fun dp(value: Int) = scaled(value)
