// Stand-in for the TapTap SDK's service registry (the SDK is served by no registry here). Its one
// service is an open-log stand-in: the open-log server cannot be reached here, so each report is
// logged and kept in `reports`, in order.
package com.taptap.sdk.servicemanager.utils

import android.util.Log
import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import java.util.concurrent.CopyOnWriteArrayList

object ServiceManagerComponent {
    class Report(val module: String, val logType: String, val action: String, val params: Map<String, String>)

    val reports = CopyOnWriteArrayList<Report>()

    @PublishedApi
    internal val services: Map<Class<*>, Any> = mapOf(
        OpenLogService::class.java to object : OpenLogService {
            override fun obtainOpenlog(module: String, version: String) = object : ITapOpenlog {
                override fun reportBusinessLog(logType: String, action: String, params: Map<String, String>) {
                    Log.i("TapOpenlog", "$module $version $logType $action $params")
                    reports.add(Report(module, logType, action, params))
                }
            }
        },
    )

    inline fun <reified T : Any> inject(): Lazy<T> = lazy { services.getValue(T::class.java) as T }
}
