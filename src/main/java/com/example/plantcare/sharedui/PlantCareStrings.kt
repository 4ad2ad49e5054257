/*
 * Compile-time labels for the assistant screen; the window title and the tests find controls by
 * these exact strings.
 */
package com.example.plantcare.sharedui

/** Тексты экрана чат-ассистента. */
object PlantCareStrings {
    const val AssistantTitle = "Ассистент по уходу за растениями"
    const val ModeOnDevice = "На устройстве"
    const val ModeServer = "Сервер"
    const val PromptLabel = "Ваш вопрос"
}
