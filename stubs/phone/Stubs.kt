// Helper of the phone stand-ins in stubs/phone: interface objects that answer only what the app calls.
package stubs.phone

import java.lang.reflect.Proxy

/** A java.lang.reflect.Proxy for interface [T]; [impl] answers by method name, anything else gets a default value. */
inline fun <reified T> stub(crossinline impl: (name: String, args: Array<Any?>) -> Any? = { _, _ -> Unit }): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, m, a ->
        val args = a ?: emptyArray()
        when (m.name) {
            "toString" -> "stub ${T::class.java.simpleName}"
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args[0]
            else -> impl(m.name, args).let { if (it == Unit) defaultFor(m.returnType) else it }
        }
    } as T

fun defaultFor(t: Class<*>): Any? = when (t) {
    java.lang.Boolean.TYPE -> false; Integer.TYPE -> 0; java.lang.Long.TYPE -> 0L; java.lang.Float.TYPE -> 0f
    java.lang.Double.TYPE -> 0.0; java.lang.Short.TYPE -> 0.toShort(); java.lang.Byte.TYPE -> 0.toByte()
    Character.TYPE -> 0.toChar(); else -> if (t.name == "com.google.android.gms.tasks.Task")
        com.google.android.gms.tasks.Tasks.forResult(null) else null
}
