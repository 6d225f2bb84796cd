@file:JvmName("EtiquetasFragmentKt")

package com.alrenex.sistargempresas.ui.EtiquetasFragment

// Argument keys of the fragment bundle
private const val ARG_PARAM1 = "param1"
/**
 * These must equal the literal keys used by newInstance and onCreate.
 */
private const val ARG_PARAM2 = "param2"
