// Stand-in for Godot's Android engine library, which is a native engine that cannot run here.
// It only holds the host Activity that the engine would run in.
package org.godotengine.godot

import android.app.Activity

class Godot(val activity: Activity?)
