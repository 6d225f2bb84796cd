/*
 * Open base class holding a mutable printer name that subclasses inherit.
 */
package com.alrenex.sistargempresas

open class ConnectionClass {

    var printer_name = ""
}
