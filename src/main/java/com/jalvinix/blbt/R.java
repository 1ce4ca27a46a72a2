package com.jalvinix.blbt;

public final class R {
    private R() {
    }

    public static final class style {
        public static int
                ButtonBackground = 2131689669,
                UnityThemeSelector = 2131689887,
                NotificationText = 2131689690,
                NotificationTextSecondary = 2131689691,
                NotificationTextShadow = 2131689692,
                NotificationTitle = 2131689693;

        private style() {
        }
    }
    public static final class drawable {
        public static int
                app_banner = 2131165276,
                app_icon = 2131165277,
                notify_panel_notification_icon_bg = 2131165399;

        private drawable() {
        }
    }
    public static final class id {
        public static int
                description = 2131230837,
                progress_bar = 2131230938,
                pauseButton = 2131230930,
                cancelButton = 2131230803,
                buttonRow = 2131230802,
                textPausedParagraph1 = 2131231010,
                textPausedParagraph2 = 2131231011,
                resumeOverCellular = 2131230943,
                approveCellular = 2131230786,
                wifiSettingsButton = 2131231051,
                downloaderDashboard = 2131230846,
                splashImage = 2131230981,
                statusText = 2131230988,
                progressAsFraction = 2131230933,
                progressAsPercentage = 2131230934,
                progressAverageSpeed = 2131230935,
                progressTimeRemaining = 2131230937,
                appIcon = 2131230785,
                title = 2131231021,
                progressBar = 2131230936,
                time_remaining = 2131231020,
                notificationLayout = 2131230917;

        private id() {
        }
    }
    public static final class layout {
        public static int
                main = 2131427390,
                status_bar_ongoing_event_progress_bar = 2131427418;

        private layout() {
        }
    }
    public static final class string {
        public static int
                text_validation_failed = 2131624122,
                text_button_resume_cellular = 2131624117,
                text_button_resume = 2131624116,
                text_button_cancel_verify = 2131624114,
                text_button_pause = 2131624115,
                state_failed_fetching_url = 2131624097,
                state_unknown = 2131624109,
                state_paused_by_request = 2131624102,
                state_paused_wifi_unavailable = 2131624108,
                state_paused_wifi_disabled = 2131624107,
                state_paused_sdcard_unavailable = 2131624106,
                state_paused_roaming = 2131624105,
                state_paused_network_unavailable = 2131624104,
                state_paused_network_setup_failure = 2131624103,
                state_idle = 2131624101,
                state_fetching_url = 2131624100,
                state_failed_unlicensed = 2131624099,
                state_failed_sdcard_full = 2131624098,
                state_failed_cancelled = 2131624096,
                state_failed = 2131624095,
                state_downloading = 2131624094,
                state_connecting = 2131624093,
                state_completed = 2131624092,
                text_paused_cellular = 2131624119,
                text_paused_cellular_2 = 2131624120,
                text_verifying_download = 2131624123,
                text_button_wifi_settings = 2131624118,
                text_button_cancel = 2131624113,
                kilobytes_per_second = 2131624044,
                time_remaining_notification = 2131624125,
                notification_download_complete = 2131624062,
                notification_download_failed = 2131624063,
                text_validation_complete = 2131624121,
                time_remaining = 2131624124,
                amwjdev = 2131623963,
                app_name = 2131623965,
                bgcsf = 2131623968,
                bpysz = 2131623970,
                djhjwu = 2131624023,
                dlsyzqixgf = 2131624024,
                edsamgvdn = 2131624025,
                facebook_app_id = 2131624028,
                facebook_client_token = 2131624029,
                game_view_content_description = 2131624030,
                gcspszayb = 2131624031,
                ijzkycm = 2131624034,
                jydrie = 2131624043,
                kuaojqk = 2131624045,
                mjiilgfbao = 2131624055,
                njujpcsmoe = 2131624061,
                qunydti = 2131624077,
                qxzsl = 2131624078,
                qzcxcu = 2131624079,
                rationale_something = 2131624082,
                rycnrw = 2131624084,
                sfpynumxgn = 2131624088,
                swiuqi = 2131624112,
                tw_rationale_something = 2131624129,
                uexqajr = 2131624130,
                vktpuvxru = 2131624132,
                vnpnnwv = 2131624133,
                wtcjsomf = 2131624134,
                xckigm = 2131624135,
                xvklqej = 2131624136,
                ygccxqz = 2131624137,
                yknufvxtg = 2131624138,
                ylpinmjx = 2131624139,
                yzgvzk = 2131624140,
                yzynahieku = 2131624141,
                zeqjolgr = 2131624142;

        private string() {
        }
    }

    public static final class mipmap {
        public static int
                app_icon = 2131492864,
                ic_launcher_background = 2131492866,
                app_icon_round = 2131492865;

        private mipmap() {
        }
    }
    public static final class xml {
        public static int network_security_config = 2131820545;

        private xml() {
        }
    }
}
