/*
 * Drives SharedChatAssistantScreen through Compose UI tests with fake local and remote handlers
 * that log each prompt into sent and each copied text into copied. Each test calls show to set the
 * content. It then calls send, which types into the field labelled PromptLabel and clicks Send,
 * and finally checks visible text, enabled state and both logs. The server test holds its handler
 * open on a CompletableDeferred, so the in-flight state can be checked before the failure is
 * released.
 */
package com.example.plantcare.sharedui

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class SharedChatAssistantScreenTest {
    @get:Rule
    val rule = createComposeRule()

    private val greeting = "Здравствуйте! Я — ваш ассистент по уходу за растениями. Задайте вопрос, и я помогу!"
    private val sent = mutableListOf<String>()
    private val copied = mutableListOf<String>()

    private fun show(
        local: suspend (String) -> String = { sent += "local:$it"; "Поливайте раз в неделю" },
        remote: suspend (String) -> String = { sent += "remote:$it"; "Ответ сервера" }
    ) = rule.setContent { SharedChatAssistantScreen(local, remote, { copied += it }) }

    private fun send(prompt: String) {
        rule.onNodeWithText(PlantCareStrings.PromptLabel).performTextInput(prompt)
        rule.onNodeWithText("Отправить").performClick()
    }

    @Test
    fun onDeviceAnswerShowsAndCopies() {
        show()
        send(" Фикус ")
        rule.onNodeWithText("Ответ:").assertExists()
        rule.onNodeWithText("Скопировать").performClick()
        // The prompt reaches the handler untrimmed, with its spaces kept, so any normalization is
        // left to the handler.
        assertEquals(listOf("local: Фикус "), sent)
        assertEquals(listOf("Поливайте раз в неделю"), copied)
    }

    @Test
    fun onDeviceFailureNamesThePrompt() {
        show(local = { error("нет") })
        send("роза")
        rule.onNodeWithText("Нет записи для: \"роза\". Попробуйте другое слово.").assertExists()
    }

    @Test
    fun serverModeSpinsThenShowsItsError() {
        val reply = CompletableDeferred<Unit>()
        show(remote = { sent += "remote:$it"; reply.await(); throw IllegalStateException("нет связи") })
        rule.onNodeWithText(PlantCareStrings.ModeServer).performClick()
        send("роза")
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
        rule.onNodeWithText("Отправка...").assertIsNotEnabled()
        // Switching back to on-device while the request is pending must not drop it: the error
        // still appears, and sent shows only the remote call.
        rule.onNodeWithText(PlantCareStrings.ModeOnDevice).performClick()
        reply.complete(Unit)
        rule.onNodeWithText("Ошибка: нет связи").assertExists()
        assertEquals(listOf("remote:роза"), sent)
    }

    @Test
    fun clearEmptiesPromptAndAnswer() {
        show()
        send("фикус")
        rule.onNodeWithText("Очистить").performClick()
        rule.onNodeWithText(greeting).assertExists()
        rule.onNodeWithText("фикус").assertDoesNotExist()
    }

    @Test
    fun blankPromptCannotBeSentAndBlankAnswerKeepsTheGreeting() {
        // A handler that returns only whitespace counts as no answer, so the greeting stays and no
        // answer header appears.
        show(local = { " " })
        // This check runs before any text is typed: an empty prompt leaves Send disabled.
        rule.onNodeWithText("Отправить").assertIsNotEnabled()
        send("фикус")
        rule.onNodeWithText(greeting).assertExists()
        rule.onNodeWithText("Ответ:").assertDoesNotExist()
    }
}
