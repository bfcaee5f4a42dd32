package jp.co.welrirel.android.samples.pedometer;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int white_moji=0x7f060000;
        public static final int hosuu_back=0x7f060001;
        public static final int calori_back=0x7f060002;
        public static final int kyori_back=0x7f060003;
        public static final int widget_back=0x7f060004;
        public static final int button_bar=0x7f060005;
    }
    public static final class dimen {
        public static final int moji_size=0x7f070000;
        public static final int moji_marginTop=0x7f070001;
        public static final int moji_layoutWidth=0x7f070002;
        public static final int moji_marginRight=0x7f070003;
        public static final int widget_margin=0x7f070004;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int hosuu=0x7f090000;
        public static final int ho=0x7f090001;
        public static final int kyori=0x7f090002;
        public static final int km=0x7f090003;
        public static final int cal=0x7f090004;
        public static final int kcal=0x7f090005;
        public static final int StartStopButton=0x7f090006;
        public static final int UpdateButton=0x7f090007;
        public static final int not_correspond=0x7f090008;
        public static final int supportDataListName=0x7f090009;
        public static final int supportDataListParam=0x7f09000a;
        public static final int FrameLayoutSamplePedometerWidget=0x7f09000b;
        public static final int LayoutBodys=0x7f09000c;
        public static final int PedometerWidgetTitle=0x7f09000d;
        public static final int LayoutSteps=0x7f09000e;
        public static final int PedometerWidget_steps=0x7f09000f;
        public static final int PedometerWidget_steps_ho=0x7f090010;
        public static final int LinearLayoutPedometerOff=0x7f090011;
        public static final int PedometerWidget_off=0x7f090012;
        public static final int LinearLayoutPedometerNotSupport=0x7f090013;
        public static final int optionMenu1_SupportDataList=0x7f090014;
        public static final int optionMenu2_PedometerSetting=0x7f090015;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int main_not_support=0x7f030001;
        public static final int support_data_list=0x7f030002;
        public static final int widgetmain=0x7f030003;
    }
    public static final class menu {
        public static final int optionmenu=0x7f080000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int steps=0x7f050001;
        public static final int km=0x7f050002;
        public static final int kcol=0x7f050003;
        public static final int start=0x7f050004;
        public static final int stop=0x7f050005;
        public static final int update=0x7f050006;
        public static final int not_support_app=0x7f050007;
        public static final int not_support_widget=0x7f050008;
        public static final int please_pedometer_on=0x7f050009;
        public static final int canot_pedmeter_setting=0x7f05000a;
        public static final int support_data=0x7f05000b;
        public static final int pedometer_setting=0x7f05000c;
    }
    public static final class xml {
        public static final int samplepedometerwidget=0x7f040000;
    }
}
