@file:JvmName("BarcodeFragmentKt")

package com.alrenex.sistargempresas.ui.BarcodeFragment

// the fragment initialization parameters
internal const val ARG_PARAM1 = "param1"
/**
 * newInstance stores and onCreate reads with these same keys, so renaming one side alone loses the
 * values.
 */
internal const val ARG_PARAM2 = "param2"
