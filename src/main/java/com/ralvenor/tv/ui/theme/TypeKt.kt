@file:JvmName("TypeKt")

package com.ralvenor.tv.ui.theme

import androidx.compose.material3.Typography

// Material 3's default type scale.
val RalveNorTypography = Typography()
