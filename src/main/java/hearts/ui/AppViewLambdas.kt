package hearts.ui

import de.p_2
import de.q_2
import de.r_2

import e0.k_2
import e0.m_2

import sd.l0_2

import androidx.compose.ui.platform.a1_2

import androidx.lifecycle.HasDefaultViewModelProviderFactory

import c0.k1_2
import c0.x1_2

import e0.k2_2
import e0.o1_2

import e2.t_2

import i1.y_2

import r.n_2

import u.m0_2

import u0.c2_2

import v1.c0_2

import core.App
import help.HelpScreenKt
import leaderboard.LeaderboardViewKt
import leaderboard.LeaderboardViewModel
import loading.LoadingIndicatorKt
import menu.MenuScreenKt
import options.OptionsScreenKt
import services.AdManager
import services.Analytics
import settings.SettingsOptions
import settings.SettingsPanelKt
import start.StartScreenKt
import stats.StatsScreenKt
import stats.StatsViewModel
import store.StoreMessageKt
import store.StoreOverlayKt
import store.StoreScreenKt
import store.StoreViewModel

/**
 * Singleton composable lambdas used by the app view.
 */
internal object AppViewLambdas {
    val lambda1: r_2<p.g_2, g3.g_2, k_2, Int, l0_2> =
        l0.c_2.c(
            590953915,
            false,
        ) { _: p.g_2, _: g3.g_2, composer: k_2, changed: Int ->
            if (m_2.O()) {
                // This key must equal the one passed to l0.c_2.c above, as in every lambda in this
                // object.
                m_2.Z(
                    590953915,
                    changed,
                    -1,
                    "com.example.hearts.ui.ComposableSingletons\$AppViewKt.lambda-1.<anonymous> (AppView.kt:142)",
                )
            }
            // App.Companion.getInstance() is called on each run rather than stored in this object.
            StartScreenKt.StartScreen(App.Companion.getInstance(), composer, 8)
            if (m_2.O()) {
                // m_2.Y() sits under the same m_2.O() check as the m_2.Z call above, and every
                // lambda here keeps that pairing.
                m_2.Y()
            }
        } as r_2<p.g_2, g3.g_2, k_2, Int, l0_2>
    val lambda2: r_2<p.g_2, g3.g_2, k_2, Int, l0_2> =
        l0.c_2.c(
            -729073678,
            false,
        ) { _: p.g_2, _: g3.g_2, composer: k_2, changed: Int ->
            if (m_2.O()) {
                m_2.Z(
                    -729073678,
                    changed,
                    -1,
                    "com.example.hearts.ui.ComposableSingletons\$AppViewKt.lambda-2.<anonymous> (AppView.kt:160)",
                )
            }
            MenuScreenKt.MenuScreen(App.Companion.getInstance(), composer, 8)
            if (m_2.O()) {
                m_2.Y()
            }
        } as r_2<p.g_2, g3.g_2, k_2, Int, l0_2>
    val lambda3: r_2<p.g_2, g3.g_2, k_2, Int, l0_2> =
        l0.c_2.c(
            -1240085837,
            false,
        ) { _: p.g_2, _: g3.g_2, composer: k_2, changed: Int ->
            if (m_2.O()) {
                m_2.Z(
                    -1240085837,
                    changed,
                    -1,
                    "com.example.hearts.ui.ComposableSingletons\$AppViewKt.lambda-3.<anonymous> (AppView.kt:187)",
                )
            }
            OptionsScreenKt.OptionsScreen(App.Companion.getInstance(), composer, 8)
            if (m_2.O()) {
                m_2.Y()
            }
        } as r_2<p.g_2, g3.g_2, k_2, Int, l0_2>
    val lambda4: r_2<p.g_2, g3.g_2, k_2, Int, l0_2> =
        l0.c_2.c(
            -1751097996,
            false,
        ) { _: p.g_2, _: g3.g_2, composer: k_2, changed: Int ->
            if (m_2.O()) {
                m_2.Z(
                    -1751097996,
                    changed,
                    -1,
                    "com.example.hearts.ui.ComposableSingletons\$AppViewKt.lambda-4.<anonymous> (AppView.kt:214)",
                )
            }
            val app = App.Companion.getInstance()
            // This composer.x call is closed by composer.N() once the view model is obtained. The
            // pair brackets the owner and view-model lookup, and lambda5 and lambda10 repeat it
            // with the same key.
            composer.x(1729797275)
            val owner = e3.a_2.a_5.a(composer, 6)
            // Building this screen without a ViewModelStoreOwner fails at once with
            // IllegalStateException; nothing falls back to a default owner.
            if (owner == null) {
                throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
            }
            // Only owners that implement HasDefaultViewModelProviderFactory supply their own
            // creation extras. Every other owner gets d3.a_2.a_3.b.
            val extras = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else d3.a_2.a_3.b
            // The class requested here must match the cast in the StoreScreen call below. If the
            // two drift apart, that cast throws ClassCastException.
            val viewModel = e3.b_2.b(StoreViewModel::class.java, owner, null, null, extras, composer, 36936, 0)
            composer.N()
            StoreScreenKt.StoreScreen(
                app,
                viewModel as StoreViewModel,
                composer,
                72
            )
            if (m_2.O()) {
                m_2.Y()
            }
        } as r_2<p.g_2, g3.g_2, k_2, Int, l0_2>
    val lambda5: r_2<p.g_2, g3.g_2, k_2, Int, l0_2> =
        l0.c_2.c(
            2032857141,
            false,
        ) { _: p.g_2, _: g3.g_2, composer: k_2, changed: Int ->
            if (m_2.O()) {
                m_2.Z(
                    2032857141,
                    changed,
                    -1,
                    "com.example.hearts.ui.ComposableSingletons\$AppViewKt.lambda-5.<anonymous> (AppView.kt:247)",
                )
            }
            val app = App.Companion.getInstance()
            composer.x(1729797275)
            // Same owner lookup and null check as in lambda4, here for StatsViewModel.
            val owner = e3.a_2.a_5.a(composer, 6)
            if (owner == null) {
                throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
            }
            val extras = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else d3.a_2.a_3.b
            val viewModel = e3.b_2.b(StatsViewModel::class.java, owner, null, null, extras, composer, 36936, 0)
            composer.N()
            StatsScreenKt.StatsScreen(
                app,
                viewModel as StatsViewModel,
                composer,
                72,
                0
            )
            if (m_2.O()) {
                m_2.Y()
            }
        } as r_2<p.g_2, g3.g_2, k_2, Int, l0_2>
    val lambda6: r_2<p.g_2, g3.g_2, k_2, Int, l0_2> =
        l0.c_2.c(
            1521844982,
            false,
        ) { _: p.g_2, _: g3.g_2, composer: k_2, changed: Int ->
            if (m_2.O()) {
                m_2.Z(
                    1521844982,
                    changed,
                    -1,
                    "com.example.hearts.ui.ComposableSingletons\$AppViewKt.lambda-6.<anonymous> (AppView.kt:277)",
                )
            }
            HelpScreenKt.HelpScreen(App.Companion.getInstance(), composer, 8)
            if (m_2.O()) {
                m_2.Y()
            }
        } as r_2<p.g_2, g3.g_2, k_2, Int, l0_2>
    val lambda7: r_2<p.g_2, g3.g_2, k_2, Int, l0_2> =
        l0.c_2.c(
            -11191495,
            false,
        ) { _: p.g_2, _: g3.g_2, composer: k_2, changed: Int ->
            if (m_2.O()) {
                m_2.Z(
                    -11191495,
                    changed,
                    -1,
                    "com.example.hearts.ui.ComposableSingletons\$AppViewKt.lambda-7.<anonymous> (AppView.kt:348)",
                )
            }
            GameViewKt.GameView(App.Companion.getInstance(), null, null, composer, 8, 6)
            if (m_2.O()) {
                m_2.Y()
            }
        } as r_2<p.g_2, g3.g_2, k_2, Int, l0_2>
    val lambda8: q_2<p.g_2, k_2, Int, l0_2> =
        l0.c_2.c(
            -256380724,
            false,
        ) { _: p.g_2, composer: k_2, changed: Int ->
            if (m_2.O()) {
                m_2.Z(
                    -256380724,
                    changed,
                    -1,
                    "com.example.hearts.ui.ComposableSingletons\$AppViewKt.lambda-8.<anonymous> (AppView.kt:394)",
                )
            }
            LoadingIndicatorKt.LoadingIndicator(composer, 0)
            if (m_2.O()) {
                m_2.Y()
            }
        } as q_2<p.g_2, k_2, Int, l0_2>
    val lambda9: q_2<p.g_2, k_2, Int, l0_2> =
        l0.c_2.c(
            1454897643,
            false,
        ) { _: p.g_2, composer: k_2, changed: Int ->
            if (m_2.O()) {
                m_2.Z(
                    1454897643,
                    changed,
                    -1,
                    "com.example.hearts.ui.ComposableSingletons\$AppViewKt.lambda-9.<anonymous> (AppView.kt:401)",
                )
            }
            // A new SettingsOptions is constructed on every run of this lambda, so SettingsPanel
            // never receives the same instance twice.
            SettingsPanelKt.SettingsPanel(
                App.Companion.getInstance(),
                SettingsOptions(),
                composer,
                72
            )
            if (m_2.O()) {
                m_2.Y()
            }
        } as q_2<p.g_2, k_2, Int, l0_2>
    val lambda10: q_2<p.g_2, k_2, Int, l0_2> =
        l0.c_2.c(
            -1128791286,
            false,
        ) { _: p.g_2, composer: k_2, changed: Int ->
            if (m_2.O()) {
                m_2.Z(
                    -1128791286,
                    changed,
                    -1,
                    "com.example.hearts.ui.ComposableSingletons\$AppViewKt.lambda-10.<anonymous> (AppView.kt:410)",
                )
            }
            val app = App.Companion.getInstance()
            composer.x(1729797275)
            // Same owner lookup and null check as in lambda4, here for LeaderboardViewModel.
            val owner = e3.a_2.a_5.a(composer, 6)
            if (owner == null) {
                throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
            }
            val extras = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else d3.a_2.a_3.b
            val viewModel = e3.b_2.b(LeaderboardViewModel::class.java, owner, null, null, extras, composer, 36936, 0)
            composer.N()
            LeaderboardViewKt.LeaderboardView(
                app,
                viewModel as LeaderboardViewModel,
                composer,
                72
            )
            if (m_2.O()) {
                m_2.Y()
            }
        } as q_2<p.g_2, k_2, Int, l0_2>
    val lambda11: q_2<p.g_2, k_2, Int, l0_2> =
        l0.c_2.c(
            582487081,
            false,
        ) { _: p.g_2, composer: k_2, changed: Int ->
            if (m_2.O()) {
                m_2.Z(
                    582487081,
                    changed,
                    -1,
                    "com.example.hearts.ui.ComposableSingletons\$AppViewKt.lambda-11.<anonymous> (AppView.kt:419)",
                )
            }
            StoreOverlayKt.StoreOverlay(App.Companion.getInstance(), composer, 8)
            if (m_2.O()) {
                m_2.Y()
            }
        } as q_2<p.g_2, k_2, Int, l0_2>
    val lambda12: q_2<p.g_2, k_2, Int, l0_2> =
        l0.c_2.c(
            -2001201848,
            false,
        ) { _: p.g_2, composer: k_2, changed: Int ->
            if (m_2.O()) {
                m_2.Z(
                    -2001201848,
                    changed,
                    -1,
                    "com.example.hearts.ui.ComposableSingletons\$AppViewKt.lambda-12.<anonymous> (AppView.kt:427)",
                )
            }
            val holder = App.Companion
            // The overlay message is cast to a non-null String on every run, so a null value
            // throws instead of showing an empty message.
            StoreMessageKt.StoreMessage(holder.getInstance(), holder.getInstance().getOverlayMessage().value as String, composer, 8)
            if (m_2.O()) {
                m_2.Y()
            }
        } as q_2<p.g_2, k_2, Int, l0_2>
    val lambda13: p_2<k_2, Int, l0_2> =
        l0.c_2.c(
            615757739,
            false,
        ) { composer: k_2, changed: Int ->
            if ((changed and 0xb) == 2 && composer.k()) {
                // This branch runs only when changed masked with 0xb equals 2 and composer.k() is
                // true. Because 0xb leaves out bit 2, changed values of 2 and 6 both qualify while
                // 3 does not. On this path the box and label below are not built.
                composer.F()
            } else {
                if (m_2.O()) {
                    m_2.Z(
                        615757739,
                        changed,
                        -1,
                        "com.example.hearts.ui.ComposableSingletons\$AppViewKt.lambda-13.<anonymous> (AppView.kt:443)",
                    )
                }
                // Full-size box with a centered "tap to close" label
                val modifierCompanion = p0.h_2.a8
                val boxModifier = m0_2.l(modifierCompanion, 0.0f, 1, null)
                composer.x(733328855)
                val alignment = p0.b_2.a
                val measurePolicy = u.g_2.h(alignment.l(), false, composer, 0)
                composer.x(-1323940314)
                val density = composer.s(a1_2.e())
                val layoutDirection = composer.s(a1_2.j())
                val viewConfiguration = composer.s(a1_2.n())
                val nodeCompanion = k1.f_2.W7
                val nodeFactory = nodeCompanion.a()
                val boxContent = y_2.a(boxModifier)
                if (composer.l() !is e0.f_2<*>) {
                    e0.i_2.c()
                }
                composer.C()
                if (composer.h()) {
                    composer.f(nodeFactory)
                } else {
                    composer.p()
                }
                composer.D()
                val updater = k2_2.a(composer)
                k2_2.b(updater, measurePolicy, nodeCompanion.d())
                k2_2.b(updater, density, nodeCompanion.b())
                k2_2.b(updater, layoutDirection, nodeCompanion.c())
                k2_2.b(updater, viewConfiguration, nodeCompanion.f())
                composer.c()
                boxContent.invoke(o1_2.a(o1_2.b(composer)), composer, 0)
                composer.x(2058660585)
                composer.x(-2137368960)
                val textModifier = u.i_2.a.a(modifierCompanion, alignment.c())
                val text = n1.e_2.a(com.summitgames.hearts.R.string.TAP_TO_CLOSE, composer, 0)
                val color = c2_2.b.c()
                val fontWeight = c0_2.b.e()
                x1_2.b(
                    text, textModifier, color, t_2.e(20), null, fontWeight, null, 0L, null, null, 0L, 0, false, 0,
                    null, null, composer, 200064, 0, 65488
                )
                // These four composer.N() calls close the four composer.x calls opened above, with
                // composer.r() among them. Dropping or moving any one leaves the groups
                // unbalanced.
                composer.N()
                composer.N()
                composer.r()
                composer.N()
                composer.N()
                if (m_2.O()) {
                    m_2.Y()
                }
            }
        } as p_2<k_2, Int, l0_2>
    /**
     * lambda13 is passed below as content, which works only because it is declared above this
     * property. Object properties initialize top to bottom, so moving this declaration above
     * lambda13 would pass null.
     */
    val lambda14: q_2<p.g_2, k_2, Int, l0_2> =
        l0.c_2.c(
            -289923481,
            false,
        ) { _: p.g_2, composer: k_2, changed: Int ->
            if (m_2.O()) {
                m_2.Z(
                    -289923481,
                    changed,
                    -1,
                    "com.example.hearts.ui.ComposableSingletons\$AppViewKt.lambda-14.<anonymous> (AppView.kt:434)",
                )
            }
            // The ad background flag is cast to Boolean on every run, so a null value throws
            // rather than counting as false.
            k1_2.a(
                n_2.e(
                    m0_2.l(p0.h_2.a8, 0.0f, 1, null),
                    App.Companion.getInstance().getAdBackgroundEnabled().value as Boolean,
                    null,
                    null,
                    {
                        // The analytics event is logged before handleBackgroundClick runs, so it
                        // is recorded even if that call throws.
                        Analytics.Companion.getInstance().logEvent("on_ad_background_click")
                        AdManager.Companion.getInstance().handleBackgroundClick()
                    },
                    6,
                    null
                ),
                null,
                c2_2.b.a(),
                0L,
                null,
                0.0f,
                lambda13,
                composer,
                1573248,
                58
            )
            if (m_2.O()) {
                m_2.Y()
            }
        } as q_2<p.g_2, k_2, Int, l0_2>
}
