package and.wear.pickleballscorer;

public final class R {
    public static final class string {
        public static final int action_settings=0x7f090000;
        public static final int app_name=0x7f090001;
        public static final int game_winner=0x7f090002;
        public static final int info=0x7f090003;
        public static final int insttab=0x7f090004;
        public static final int myfault=0x7f090005;
        public static final int opp=0x7f090006;
        public static final int paddle=0x7f090007;
        public static final int paddleicon=0x7f090008;
        public static final int score_line=0x7f090009;
        public static final int who_serves=0x7f09000c;
        public static final int you=0x7f09000d;
        public static final int undo=0x7f09000a;
        public static final int wearablemess=0x7f09000b;
    }
    public static final class raw {
        public static final int osound=0x7f080000;
        public static final int xsound=0x7f080001;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f070000;
    }

    public static final class menu {
        public static final int menu_pickle_mobile=0x7f060000;
    }
    public static final class layout {
        public static final int activity_pickle_mobile=0x7f050000;
        public static final int toast_layout=0x7f050001;
        public static final int toast_layout_2_lines=0x7f050002;
        public static final int toast_layout_3_lines=0x7f050003;
        public static final int toast_layout_with_battery=0x7f050004;

    }
    public static final class id {
        public static final int action_settings=0x7f040000;
        public static final int appl=0x7f040001;
        public static final int info=0x7f040002;
        public static final int instructions=0x7f040003;
        public static final int myfault=0x7f040004;
        public static final int opps=0x7f040005;
        public static final int paddle=0x7f040006;
        public static final int tabhost=0x7f040007;
        public static final int text=0x7f040008;
        public static final int text1=0x7f040009;
        public static final int text2=0x7f04000a;
        public static final int text3=0x7f04000b;
        public static final int text4=0x7f04000c;
        public static final int toast_layout_root=0x7f04000d;
        public static final int topline=0x7f04000e;
        public static final int toptop=0x7f04000f;
        public static final int ud=0x7f040010;
        public static final int yours=0x7f040011;
    }
    public static final class drawable {
        public static final int asus_watch=0x7f030000;
        public static final int batt_image=0x7f030001;
        public static final int blink_blank=0x7f030002;
        public static final int blink_blank_myfault=0x7f030003;
        public static final int instructions_image_apr18=0x7f030004;
        public static final int instructions_image_nov18=0x7f030005;
        public static final int instructionsfor16=0x7f030006;
        public static final int miker=0x7f030007;
        public static final int oppimage=0x7f030008;
        public static final int paddle11s_45=0x7f030009;
        public static final int paddle15rs_45=0x7f03000a;
        public static final int paddle15s_45=0x7f03000b;
        public static final int paddle21rs_45=0x7f03000c;
        public static final int paddle21s_45=0x7f03000d;
        public static final int paddle45_trans_40x40=0x7f03000e;
        public static final int paddle7s_45=0x7f03000f;
        public static final int paddle9s_45=0x7f030010;
        public static final int paddlep45trans=0x7f030011;
        public static final int pb_inst_1=0x7f030012;
        public static final int pbc480=0x7f030013;
        public static final int pbc480ne=0x7f030014;
        public static final int pbc480nw=0x7f030015;
        public static final int pbc480se=0x7f030016;
        public static final int pbc480sw=0x7f030017;
        public static final int pbinfo=0x7f030018;
        public static final int pbmyfault=0x7f030019;
        public static final int test_instr_image=0x7f03001a;
        public static final int undo_is_blank=0x7f03001b;
        public static final int undo_last=0x7f03001c;
        public static final int youimage=0x7f03001d;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f020000;
        public static final int activity_vertical_margin=0x7f020001;
    }
    public static final class color {
        public static final int aqua=0x7f0a0000;
        public static final int black=0x7f0a0001;
        public static final int blue=0x7f0a0002;
        public static final int fuchsia=0x7f0a0003;
        public static final int gray=0x7f0a0004;
        public static final int green=0x7f0a0005;
        public static final int lime=0x7f0a0006;
        public static final int maroon=0x7f0a0007;
        public static final int navy=0x7f0a0008;
        public static final int purple=0x7f0a0009;
        public static final int red=0x7f0a000a;
        public static final int silver=0x7f0a000b;
        public static final int teal=0x7f0a000c;
        public static final int trans_bgnd=0x7f0a000d;
        public static final int white=0x7f0a000e;
        public static final int yellow=0x7f0a000f;
    }

}
