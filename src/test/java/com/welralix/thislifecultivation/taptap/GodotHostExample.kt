/*
 * Runs a script of calls against the plugin, the static gateway or the bridge service, as a Godot
 * host would, printing each call and its result. Each line splits into a name and a JSON array of
 * arguments. call reflects the one method whose name fits and whose count of non-supplied
 * parameters equals the argument count. Activity and EngineBridgeCallback parameters come from
 * supplied, and the rest are converted in order. Engine callbacks print rather than assert, so the
 * output is read by eye.
 */
package com.welralix.thislifecultivation.taptap

import android.app.Activity
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.leaderboard.event.DefaultTrackEvent
import com.taptap.sdk.leaderboard.unity.BridgeLeaderboardServiceImpl
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import java.io.File
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.UsedByGodot
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The host's part, as Godot does it: an Activity, Godot, the plugin, then the calls of a file, one a
 * line: `NAME JSON-ARRAY-OF-ARGUMENTS`. NAME is a plugin method, `gateway.NAME` a TapTapBridgeGateway
 * method, `bridge.NAME` a BridgeLeaderboardServiceImpl method, or `track` for DefaultTrackEvent.
 * Run: mvn -B test -Dtest=GodotHostExample -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner::class)
class GodotHostExample {
    @Test
    fun run() {
        // Sends android.util.Log output to stdout so the runtime's logs show between calls.
        ShadowLog.stream = System.out
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val plugin = TapTapBridgePlugin(Godot(activity))
        val bridge = BridgeLeaderboardServiceImpl()
        val engine = object : EngineBridgeCallback {
            override fun onResult(result: String) = println("engine callback: $result")
        }
        val supplied = mapOf(Activity::class.java to activity, EngineBridgeCallback::class.java to engine)
        val calls = File(System.getProperty("calls") ?: "src/test/resources/example-calls.txt")
        for (line in calls.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            val name = line.substringBefore(' ')
            // With no space in the line, substringAfter returns the "[]" default, so a bare name
            // such as logout is called with no script arguments.
            val args = JSONArray(line.substringAfter(' ', "[]"))
            val result = when {
                name == "track" -> track(args.getString(0), args.optJSONObject(1) ?: JSONObject())
                // Gateway methods are static, so only static ones are candidates and the target is
                // null.
                name.startsWith("gateway.") -> call(
                    TapTapBridgeGateway::class.java.methods.filter { Modifier.isStatic(it.modifiers) },
                    null, name.removePrefix("gateway."), args, supplied,
                )
                name.startsWith("bridge.") -> call(bridge.javaClass.methods.toList(), bridge, name.removePrefix("bridge."), args, supplied)
                else -> call(plugin.javaClass.methods.filter { it.isAnnotationPresent(UsedByGodot::class.java) }, plugin, name, args, supplied)
            }
            println("< ${result ?: "(no result)"}")
        }
    }

    private fun call(methods: List<Method>, target: Any?, name: String, args: JSONArray, supplied: Map<Class<*>, Any>): Any? {
        // single throws if none or more than one fits, so overloads must differ in how many script
        // arguments they take; loadPlayerCenteredScores, with its callback supplied, needs four.
        val method = methods.single { m -> m.name == name && m.parameterTypes.count { it !in supplied } == args.length() }
        var next = 0
        // Supplied parameters use no script argument: next advances only when a value is taken
        // from args, and opt gives null past the end of the array.
        return method.invoke(target, *method.parameterTypes.map { supplied[it] ?: convert(args.opt(next++), it) }.toTypedArray())
    }

    // As Godot converts: a Dictionary to a HashMap, an Array to an array, numbers to the parameter's type.
    private fun convert(value: Any?, type: Class<*>): Any? = when {
        value == null || value == JSONObject.NULL -> null
        type == Array<String>::class.java -> (value as JSONArray).let { a -> Array(a.length()) { a.getString(it) } }
        // org.json may parse a number as Integer, Long or Double, so it is narrowed through Number
        // to the parameter's int.
        type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> (value as Number).toInt()
        type == String::class.java -> value.toString()
        else -> plain(value)
    }

    /**
     * Recurses so objects and arrays nested inside a Dictionary are converted too, and a JSON null
     * at any depth becomes null.
     */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> HashMap<String, Any?>().apply { value.keys().forEach { put(it, plain(value.get(it))) } }
        is JSONArray -> Array(value.length()) { plain(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }

    /**
     * Builds a DefaultTrackEvent from the second argument's page, object_type, ctx, extras and
     * args, where a JSON null in args becomes a null argument. It returns the reports added since
     * submit as "action params" strings.
     */
    private fun track(action: String, parts: JSONObject): Any {
        val builder = DefaultTrackEvent.Builder(action).page(parts.optString("page")).objectType(parts.optString("object_type"))
        parts.optJSONObject("ctx")?.let { o -> o.keys().forEach { builder.putCtx(it, o.getString(it)) } }
        parts.optJSONObject("extras")?.let { o -> o.keys().forEach { builder.putExtras(it, o.getString(it)) } }
        parts.optJSONObject("args")?.let { o -> o.keys().forEach { builder.putArgs(it, if (o.isNull(it)) null else o.getString(it)) } }
        // Counting the reports before submit lets the wait and the result cover only new ones.
        val reported = ServiceManagerComponent.reports.size
        builder.build().submit()
        // submit() reports off this thread: wait a little for the open-log report to show.
        val deadline = System.currentTimeMillis() + 5_000
        while (ServiceManagerComponent.reports.size == reported && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return ServiceManagerComponent.reports.drop(reported).map { "${it.action} ${it.params}" }
    }
}
