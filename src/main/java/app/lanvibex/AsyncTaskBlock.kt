package app.lanvibex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Starts an AsyncTaskBlock in this scope on the main thread. Kotlin declares it, since the
 * background part is a suspend lambda that Java cannot take from a Kotlin caller.
 */
fun <P, R> CoroutineScope.executeAsyncTask(
    onPreExecute: () -> Unit,
    doInBackground: suspend (suspend (P) -> Unit) -> R,
    onPostExecute: (R) -> Unit,
    onProgressUpdate: (P) -> Unit
): Job = launch(Dispatchers.Main, block = AsyncTaskBlock(onPreExecute, doInBackground, onProgressUpdate, onPostExecute))

/**
 * The body that executeAsyncTask launches: onPreExecute on the main thread, doInBackground on the
 * IO dispatcher with each progress report handed to the main thread, then onPostExecute there with
 * the result.
 */
class AsyncTaskBlock<P, R>(
    private val onPreExecute: () -> Unit,
    private val doInBackground: suspend (suspend (P) -> Unit) -> R,
    private val onProgressUpdate: (P) -> Unit,
    private val onPostExecute: (R) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        onPreExecute()
        val result = withContext(Dispatchers.IO) {
            doInBackground { progress -> withContext(Dispatchers.Main) { onProgressUpdate(progress) } }
        }
        onPostExecute(result)
    }
}
