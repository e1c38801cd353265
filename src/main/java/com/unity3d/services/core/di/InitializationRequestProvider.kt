/*
 * Builds a GetInitializationRequest on demand by resolving its payload and universal-request
 * dependencies from the shared ServicesRegistry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidGetInitializationRequest
import com.unity3d.ads.core.domain.GetInitializationRequest
import com.unity3d.ads.core.domain.GetInitializationRequestPayload
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import kotlin.jvm.internal.Lambda

/**
 * Works as a no-argument factory function, and each invoke returns a new
 * AndroidGetInitializationRequest.
 */
internal class InitializationRequestProvider(private val registry: ServicesRegistry) :
    Lambda<GetInitializationRequest>(0),
    () -> GetInitializationRequest {
    override fun invoke(): GetInitializationRequest {
        // The unchecked cast fails at runtime if the registry returns an object of another type.
        val getInitializationRequestPayload =
            registry.resolveService(
                ServiceKey(
                    "",
                    GetInitializationRequestPayload::class
                )
            ) as GetInitializationRequestPayload
        val getUniversalRequestForPayLoad =
            registry.resolveService(
                ServiceKey(
                    "",
                    GetUniversalRequestForPayLoad::class
                )
            ) as GetUniversalRequestForPayLoad
        // Payload comes first, matching the constructor's parameter order.
        return AndroidGetInitializationRequest(getInitializationRequestPayload, getUniversalRequestForPayLoad)
    }
}
