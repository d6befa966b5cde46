package me.garvolin

import kotlin.reflect.KMutableProperty0

// Reference to the activity's applicationAdapter property
@Suppress("FunctionName")
internal fun MainActivityOnResumeClosure(activity: MainActivity): KMutableProperty0<ApplicationAdapter> = activity::applicationAdapter
