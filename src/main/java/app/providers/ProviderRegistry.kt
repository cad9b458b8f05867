package app.providers

import platform.android.AndroidFacade

/** The providers the application runs with. */
object ProviderRegistry {

    /** The providers in use. */
    @JvmStatic
    val current: Providers = Providers()

    /** The providers: the data the scene engine gives. */
    class Providers {
        /** What gives the scene engine's data: its platform facade. */
        fun dataProvider(): Any = AndroidFacade
    }
}
