/*
 * Renders a plant-care chat screen where the user types a prompt, picks an on-device or server
 * handler, and reads the reply or an error text. Four remembered state values drive the whole
 * layout: the selected mode, the input text, the stored response and a loading flag. Pressing send
 * sets the flag and launches a coroutine in the composition's scope. That coroutine calls the
 * suspend handler matching the mode and writes the result back into the response state. The
 * response area then switches among a spinner, the answer with a copy button, and a greeting,
 * depending on those values.
 */
package com.example.plantcare.sharedui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Общий UI чат-ассистента.
 * @param onSendLocal Локальный обработчик
 * @param onSendRemote Удалённый обработчик
 * @param onCopy Обработчик копирования ответа
 */
@Composable
fun SharedChatAssistantScreen(
    onSendLocal: suspend (String) -> String,
    onSendRemote: suspend (String) -> String,
    onCopy: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Mode is a plain string, and any value other than "REMOTE" routes to the local handler. Plain
    // remember keeps these values across recompositions but not across a configuration change,
    // which resets the screen to on-device mode with empty input and no answer.
    var backend by remember { mutableStateOf("ON_DEVICE") }
    var userInput by remember { mutableStateOf("") }
    var aiResponse by remember { mutableStateOf("") }
    // Set to true only by the send click and back to false only at the end of the launched
    // coroutine. While it is true, send and clear are disabled and the spinner replaces the
    // answer.
    var isLoading by remember { mutableStateOf(false) }
    // This scope belongs to the composition, so a request still running when the screen leaves
    // composition is cancelled with it.
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Заголовок экрана
        TopAppBar(title = { Text(PlantCareStrings.AssistantTitle) })

        // Переключатель режимов
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Режим:")
            Spacer(Modifier.width(8.dp))

            // Each mode button is disabled while its own mode is active, so the disabled button
            // marks the current choice and pressing the other one switches modes.
            Button(
                onClick = { backend = "ON_DEVICE" },
                enabled = backend != "ON_DEVICE"
            ) { Text(PlantCareStrings.ModeOnDevice) }

            Spacer(Modifier.width(8.dp))

            OutlinedButton(
                onClick = { backend = "REMOTE" },
                enabled = backend != "REMOTE"
            ) { Text(PlantCareStrings.ModeServer) }
        }

        // Основная область
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Поле ввода запроса
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The field stays editable during a request, so the input can change while the
                // handler is still waiting.
                OutlinedTextField(
                    value = userInput,
                    onValueChange = { userInput = it },
                    modifier = Modifier.weight(1f).height(56.dp),
                    label = { Text(PlantCareStrings.PromptLabel) },
                    singleLine = true
                )
                Spacer(Modifier.width(8.dp))
                // Enabled only when nothing is in flight and the input has non-whitespace text.
                // For example, "   " keeps it disabled.
                Button(
                    onClick = {
                        isLoading = true
                        aiResponse = ""
                        // Mode at send time; switching while a request waits doesn't affect it.
                        val mode = backend

                        scope.launch {
                            // Any exception thrown by a handler becomes a failure result, which
                            // getOrElse below turns into display text, so a throwing handler still
                            // reaches the line that clears isLoading.
                            val outcome = runCatching {
                                if (mode == "REMOTE") {
                                    // userInput is read inside the coroutine rather than captured
                                    // before launch like mode, so the handler gets whatever the
                                    // field holds when this line runs.
                                    onSendRemote(userInput)
                                } else {
                                    onSendLocal(userInput)
                                }
                            }

                            // Remote failures show the exception message, or "null" when it has
                            // none. Any local failure is reported as a missing entry for the
                            // prompt, quoting the input as it reads when the failure is handled.
                            // The answer is stored before the spinner is cleared, so the response
                            // area goes straight from spinner to answer.
                            aiResponse = outcome.getOrElse { ex ->
                                if (mode == "REMOTE") {
                                    "Ошибка: ${ex.message}"
                                } else {
                                    "Нет записи для: \"$userInput\". Попробуйте другое слово."
                                }
                            }
                            isLoading = false
                        }
                    },
                    enabled = !isLoading && userInput.isNotBlank()
                ) {
                    Text(if (isLoading) "Отправка..." else "Отправить")
                }
            }

            Spacer(Modifier.height(16.dp))

            // Кнопка очистки
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Resets both the answer and the input. It is disabled during a request, so
                // nothing can be cleared while a reply is pending.
                OutlinedButton(
                    onClick = {
                        aiResponse = ""
                        userInput = ""
                    },
                    enabled = !isLoading
                ) { Text("Очистить") }
            }

            // The response box below takes weight 1f, filling the height left in the column, and
            // scrolls with scrollState so long answers remain reachable.
            Spacer(Modifier.height(16.dp))

            // Область ответа
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(scrollState),
                contentAlignment = Alignment.TopStart
            ) {
                // The checks run in a fixed order: loading first, then a non-blank answer, and
                // otherwise the greeting. So a handler returning only whitespace leaves the
                // greeting on screen.
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                } else if (aiResponse.isNotBlank()) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text("Ответ:", style = MaterialTheme.typography.titleMedium)
                        Spacer(Modifier.height(8.dp))
                        Text(aiResponse)
                        Spacer(Modifier.height(8.dp))
                        // Copies exactly what is displayed, including the error texts, since those
                        // are stored in aiResponse as well.
                        Button(
                            onClick = { onCopy(aiResponse) }
                        ) { Text("Скопировать") }
                    }
                } else {
                    Text("Здравствуйте! Я — ваш ассистент по уходу за растениями. Задайте вопрос, и я помогу!")
                }
            }
        }
    }
}
