// Stand-in for RxPermissions, which no registry here serves: the real Android permission check and
// request, through the activity's result registry, with the answer as an Observable.
package com.tbruyelle.rxpermissions2

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager
import io.reactivex.Observable

class RxPermissions(private val activity: ComponentActivity) {

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    fun request(permission: String): Observable<Boolean> = Observable.create { emitter ->
        val launcher = activity.activityResultRegistry.register(
            "RxPermissions#$permission", ActivityResultContracts.RequestPermission()
        ) { granted ->
            emitter.onNext(granted)
            emitter.onComplete()
        }
        emitter.setCancellable { launcher.unregister() }
        launcher.launch(permission)
    }
}
