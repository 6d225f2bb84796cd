@file:JvmName("NotificacionesFragmentKt")

package com.alrenex.sistargempresas.ui.NotificacionesFragment

// Argument keys of the fragment bundle
private const val ARG_PARAM1 = "param1"
/**
 * These must equal the literal keys in newInstance and onCreate.
 */
private const val ARG_PARAM2 = "param2"
