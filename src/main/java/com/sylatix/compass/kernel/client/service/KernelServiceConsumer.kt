/*
 * Exposes the consumer built on KernelServiceConsumerInternal through two shared instances.
 * INSTANCE is created lazily with a null context, id and configurations. Builder creates a
 * configured instance and stores it in INSTANCE_V2, which stays null until build runs.
 */
package com.sylatix.compass.kernel.client.service

import android.content.Context

import config.KernelServiceConfigurations

import java.util.Objects

import kotlin.DeprecationLevel
import kotlin.ReplaceWith

class KernelServiceConsumer
private constructor(
    context: Context? = null,
    instanceId: String? = null,
    kernelServiceConfigurations: KernelServiceConfigurations? = null
) : KernelServiceConsumerInternal(
    context,
    instanceId,
    kernelServiceConfigurations
)
{

    class Builder(
        private val context: Context,
        private val instanceId: String,
        private val kernelServiceConfigurations: KernelServiceConfigurations
    ) {

        /**
         * Every call builds a new instance and replaces INSTANCE_V2, so earlier references stop
         * matching the shared one. requireNonNull narrows the nullable field to a non-null return
         * type.
         */
        fun build(): KernelServiceConsumer {
            INSTANCE_V2 = KernelServiceConsumer(
                context,
                instanceId,
                kernelServiceConfigurations
            )
            return Objects.requireNonNull<KernelServiceConsumer>(
                INSTANCE_V2,
                "null cannot be cast to non-null type com.sylatix.compass.kernel.client.service.KernelServiceConsumer"
            )
        }
    }
    companion object {
        @Deprecated(
            message = "This field has been deprecated and would be removed eventually.",
            level = DeprecationLevel.WARNING,
            replaceWith = ReplaceWith(
                "Use KernelServiceConsumer.Builder to initialize KernelServiceConsumer and" +
                        " after initialization use KernelServiceConsumer.INSTANCE_V2 to access APIs"
            )
        )
        /**
         * Created on first access. It is separate from INSTANCE_V2, so building with Builder does
         * not change it.
         */
        val INSTANCE: KernelServiceConsumer by lazy { KernelServiceConsumer() }

        /** This instance will be null unless KernelServiceConsumer is initialized with [Builder]*/
        var INSTANCE_V2: KernelServiceConsumer? = null
    }
}
