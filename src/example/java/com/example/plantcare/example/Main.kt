// Пример: открывает экран ассистента в окне. Серверный обработчик здесь — заглушка без сервера.
package com.example.plantcare.example

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.example.plantcare.sharedui.PlantCareStrings
import com.example.plantcare.sharedui.SharedChatAssistantScreen
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import kotlinx.coroutines.delay

// Советы по уходу; ключ — запрос без пробелов по краям, в нижнем регистре.
private val careTips = mapOf(
    "фикус" to "Поливайте раз в неделю, когда верхний слой почвы подсохнет; держите в светлом месте без прямого солнца.",
    "кактус" to "Поливайте раз в месяц, зимой реже; ставьте на самое солнечное окно.",
    "орхидея" to "Раз в 7–10 дней погружайте горшок в воду на 15 минут; свет яркий, но рассеянный."
)

/**
 * Trims and lowercases the prompt before lookup, so " Фикус " finds the "фикус" tip. Any other
 * prompt throws IllegalStateException via error, and that exception reaches the handler that
 * called it.
 */
private fun careTip(prompt: String): String =
    careTips[prompt.trim().lowercase()] ?: error("Нет совета для: $prompt")

/**
 * The application block keeps running until exitApplication, which the window calls when it is
 * closed.
 */
fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = PlantCareStrings.AssistantTitle) {
        MaterialTheme {
            // The screen gets three callbacks. The local one answers at once, and the remote one
            // is a suspend function because it calls delay. The copy callback puts the text on the
            // system AWT clipboard with a null owner.
            SharedChatAssistantScreen(
                onSendLocal = { careTip(it) },
                // Заглушка сервера: задержка, затем тот же совет
                onSendRemote = { delay(1000); "Сервер: " + careTip(it) },
                onCopy = { Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(it), null) }
            )
        }
    }
}
