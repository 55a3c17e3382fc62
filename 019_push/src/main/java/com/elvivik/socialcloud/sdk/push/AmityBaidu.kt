/*
 * Links Baidu push to the push contract: setup stores the API key and then watches the
 * registered-config stream to start or stop the Baidu push service. Setup does nothing until
 * PushInitProvider reports that it is initialized. Each completed key insert restarts the watch
 * held in the shared CompositeDisposable.
 */
package com.elvivik.socialcloud.sdk.push

import android.content.Context
import com.elvivik.socialcloud.sdk.log.AmityLog
import com.baidu.android.pushservice.PushManager
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

internal class AmityBaidu private constructor(private val context: Context) : PushService {
    val disposable = CompositeDisposable()
    override fun setup(baiduApiKey: String): Completable {
        // Before initialization the returned Completable never completes or errors, so a caller
        // waiting on it stays pending.
        if (!PushInitProvider.isInitialized()) return Completable.never()

        return EkoPushContractWrapper.getInstance()
            .flatMapCompletable { pushContractWrapper ->
                val pushContract = pushContractWrapper.pushContract
                pushContract.insertBaiduApiKey(baiduApiKey)
                    .doOnComplete { handleRegistered(pushContract, baiduApiKey) }
            }
            .subscribeOn(Schedulers.io())
            .doOnError { }
    }

    private fun handleRegistered(pushContract: EkoPushContract, baiduApiKey: String) {
        // Clearing first disposes any earlier watch, so repeated setup calls leave only one
        // subscription toggling the service.
        disposable.clear()
        // Leading false values are skipped, so stopWork runs only after the config has been seen
        // as registered; for example, false, true, false gives startWork and then stopWork.
        disposable.add(
            pushContract.hasRegisteredConfig()
                .skipWhile { registered ->  !registered }
                .doOnNext { registered ->
                    if (registered) {
                        AmityLog.tag(javaClass.name).i("baidu startWork")
                        PushManager.startWork(context, 0, baiduApiKey)
                    } else {
                        AmityLog.tag(javaClass.name).i("baidu stopWork")
                        PushManager.stopWork(context)
                    }
                }
                .subscribe({ }, { error ->
                    AmityLog.tag(javaClass.name).i("baidu registration watch error: " + error.message)
                })
        )
    }

    companion object {
        fun create(context: Context) = AmityBaidu(context)
    }
}
