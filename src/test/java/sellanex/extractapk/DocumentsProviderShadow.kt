package sellanex.extractapk

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.provider.DocumentsProvider
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * Robolectric's ContentResolver hands a query to a provider in its pre-Android-O form, which
 * DocumentsProvider refuses; the system hands it on in the Bundle form, as this shadow does.
 */
@Implements(DocumentsProvider::class)
class DocumentsProviderShadow {
    @RealObject
    private lateinit var provider: DocumentsProvider

    @Implementation
    fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? =
        provider.query(uri, projection, null as Bundle?, null as CancellationSignal?)
}
