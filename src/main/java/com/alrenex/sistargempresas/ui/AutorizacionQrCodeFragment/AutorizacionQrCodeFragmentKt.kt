@file:JvmName("AutorizacionQrCodeFragmentKt")

package com.alrenex.sistargempresas.ui.AutorizacionQrCodeFragment

// the fragment initialization parameters
internal const val ARG_PARAM1 = "param1"
/**
 * newInstance writes and onCreate reads with these keys, so both sides change together.
 */
internal const val ARG_PARAM2 = "param2"
