// Stand-in for Godot's marker of the plugin methods that scripts may call (Godot's Android library
// cannot run here).
package org.godotengine.godot.plugin

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class UsedByGodot
