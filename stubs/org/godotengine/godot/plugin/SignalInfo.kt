// Stand-in for Godot's signal declaration (Godot's Android library cannot run here).
package org.godotengine.godot.plugin

class SignalInfo(val name: String, vararg val paramTypes: Class<*>)
