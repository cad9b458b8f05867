package app.sender

/** A page of the onboarding. */
class OnboardingPage {
    /** What a page of the onboarding shows. */
    enum class MediaType {
        BUTTON,
        CENTER_PHOTO,
        GIF,
    }
}
