package garmetix.aq

import android.app.Application

class App() : Application() {

    override fun onCreate() {
        M("app cr")

        super.onCreate()

        // Fresco must be initialized before any SimpleDraweeView is created.
        iniFres(this)
    }
}
