/*
 * Builds the SDK's data-layer objects by hand. Repositories are backed either by the AppDatabase
 * instance (local) or by context-based remote data stores. Operations pair a local repository with
 * a remote operation that wraps a remote repository. A caller must first get both repositories
 * from the provide methods, then pass them in to get an OrdersOperation or SitesOperation.
 */
package com.radiusnetworks.flybuy.sdk.di

import android.content.Context

import com.radiusnetworks.flybuy.sdk.data.customer.CustomersDataStore
import com.radiusnetworks.flybuy.sdk.data.customer.CustomersRepository
import com.radiusnetworks.flybuy.sdk.data.operations.ConfigOperation
import com.radiusnetworks.flybuy.sdk.data.operations.OrdersOperation
import com.radiusnetworks.flybuy.sdk.data.operations.RemoteOrdersOperation
import com.radiusnetworks.flybuy.sdk.data.operations.RemoteSitesOperation
import com.radiusnetworks.flybuy.sdk.data.operations.SitesOperation
import com.radiusnetworks.flybuy.sdk.data.order.LocalOrdersDataStore
import com.radiusnetworks.flybuy.sdk.data.order.LocalOrdersRepository
import com.radiusnetworks.flybuy.sdk.data.order.RemoteOrdersDataStore
import com.radiusnetworks.flybuy.sdk.data.order.RemoteOrdersRepository
import com.radiusnetworks.flybuy.sdk.data.room.database.AppDatabase
import com.radiusnetworks.flybuy.sdk.data.site.LocalSitesDataStore
import com.radiusnetworks.flybuy.sdk.data.site.LocalSitesRepository
import com.radiusnetworks.flybuy.sdk.data.site.RemoteSitesDataStore
import com.radiusnetworks.flybuy.sdk.data.site.RemoteSitesRepository

@Suppress("unused")
internal object SdkModule {

    /**
     * The DAO and the store are both built from the application context, so an Activity passed in
     * is not kept by the repository.
     */
    fun provideCustomersRepository(context: Context): CustomersRepository =
        CustomersDataStore(
            AppDatabase.getInstance(context.applicationContext).customerDao(),
            context.applicationContext,
        )

    /**
     * Each call builds a new RemoteOrdersOperation around the given remote repository. Two calls
     * with the same repositories therefore share the repositories but not the remote operation.
     */
    fun provideOrdersOperation(
        localOrdersRepository: LocalOrdersRepository,
        remoteOrdersRepository: RemoteOrdersRepository,
    ): OrdersOperation =
        OrdersOperation(
            localOrdersRepository,
            remoteOrdersOperation(remoteOrdersRepository),
        )

    /**
     * Works the same way as the orders operation, with a new RemoteSitesOperation built on each
     * call.
     */
    fun provideSitesOperation(
        localSitesRepository: LocalSitesRepository,
        remoteSitesRepository: RemoteSitesRepository,
    ): SitesOperation =
        SitesOperation(
            localSitesRepository,
            remoteSitesOperation(remoteSitesRepository),
        )

    /**
     * Local stores receive the whole database rather than one DAO, unlike the customers
     * repository.
     */
    fun provideLocalOrdersRepository(context: Context): LocalOrdersRepository =
        LocalOrdersDataStore(AppDatabase.getInstance(context.applicationContext))

    fun provideLocalSitesRepository(context: Context): LocalSitesRepository =
        LocalSitesDataStore(AppDatabase.getInstance(context.applicationContext))

    /**
     * Remote stores take only the application context.
     */
    fun provideRemoteOrdersRepository(context: Context): RemoteOrdersRepository =
        RemoteOrdersDataStore(context.applicationContext)

    fun provideRemoteSitesRepository(context: Context): RemoteSitesRepository =
        RemoteSitesDataStore(context.applicationContext)

    /**
     * This is the only provider that passes the caller's context on as given rather than its
     * application context.
     */
    fun provideConfigOperation(context: Context): ConfigOperation =
        ConfigOperation(context)

    /**
     * The remote operations are kept private, so callers supply only repositories and never build
     * them directly.
     */
    private fun remoteOrdersOperation(repository: RemoteOrdersRepository): RemoteOrdersOperation =
        RemoteOrdersOperation(repository)

    private fun remoteSitesOperation(repository: RemoteSitesRepository): RemoteSitesOperation =
        RemoteSitesOperation(repository)
}
