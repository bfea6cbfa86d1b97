/*
 * Maps view-related names to fixed int resource ids as compile-time constants, usable as switch
 * case labels and inlined into callers at compile time. The 154 constants are listed in name order
 * apart from app_name at the end, and together they cover every value from 0x7f060000 to
 * 0x7f060099 exactly once. Their values do not follow the listing order: the highest, 0x7f060099,
 * belongs to k6, not to the last line.
 */
package org.solbetro.flashlight;

public final class ViewIds
{

	/**
	 * As in DrawableIds, each id is the byte 0x7f, a shared type byte 0x06, then the entry; the
	 * al_ constants take entries 0x04 to 0x0c in a row, and the next value, 0x0d, is cl_a further
	 * down.
	 */
	public static final int	al_e		= 0x7f060004;
	public static final int	al_i		= 0x7f060005;
	public static final int	al_in		= 0x7f060006;
	public static final int	al_l		= 0x7f060007;
	public static final int	al_n		= 0x7f060008;
	public static final int	al_nin		= 0x7f060009;
	public static final int	al_r		= 0x7f06000a;
	public static final int	al_t		= 0x7f06000b;
	public static final int	al_tt		= 0x7f06000c;
	/**
	 * b_power through bt run from 0x0e to 0x1c without gaps.
	 */
	public static final int	b_power		= 0x7f06000e;
	public static final int	bc			= 0x7f06000f;
	public static final int	bd			= 0x7f060010;
	public static final int	bf			= 0x7f060011;
	public static final int	bh			= 0x7f060012;
	public static final int	bl_off		= 0x7f060013;
	public static final int	bl_on		= 0x7f060014;
	public static final int	bm			= 0x7f060015;
	public static final int	bp			= 0x7f060016;
	public static final int	brc_h		= 0x7f060017;
	public static final int	brc_l		= 0x7f060018;
	public static final int	brc_n		= 0x7f060019;
	public static final int	bsd			= 0x7f06001a;
	public static final int	bsu			= 0x7f06001b;
	public static final int	bt			= 0x7f06001c;
	/**
	 * The cl_ names are spread over the table: cl sits at 0x1e between sl_cc at 0x1d and sl_c at
	 * 0x1f, and cl_s at 0x68 is near the top.
	 */
	public static final int	cl			= 0x7f06001e;
	public static final int	cl_a		= 0x7f06000d;
	public static final int	cl_cg		= 0x7f060022;
	public static final int	cl_cgd		= 0x7f060025;
	public static final int	cl_cn		= 0x7f060020;
	public static final int	cl_cog		= 0x7f060024;
	public static final int	cl_cy		= 0x7f060021;
	public static final int	cl_dd		= 0x7f060048;
	public static final int	cl_de		= 0x7f060023;
	public static final int	cl_e		= 0x7f06004b;
	public static final int	cl_in		= 0x7f06004f;
	public static final int	cl_l		= 0x7f060051;
	public static final int	cl_lsd		= 0x7f060062;
	public static final int	cl_lss		= 0x7f060061;
	public static final int	cl_md		= 0x7f060032;
	public static final int	cl_mo		= 0x7f060031;
	public static final int	cl_o		= 0x7f060035;
	public static final int	cl_s		= 0x7f060068;
	public static final int	cl_sf		= 0x7f06004c;
	public static final int	cl_ss		= 0x7f06005d;
	/**
	 * k1 to k6 hold the six highest values, 0x94 to 0x99, just above app_name at 0x93.
	 */
	public static final int	k1			= 0x7f060094;
	public static final int	k2			= 0x7f060095;
	public static final int	k3			= 0x7f060096;
	public static final int	k4			= 0x7f060097;
	public static final int	k5			= 0x7f060098;
	public static final int	k6			= 0x7f060099;
	public static final int	ll_dis		= 0x7f060028;
	public static final int	ll_n		= 0x7f060029;
	/**
	 * ls_ce sits at 0x03, apart from the other ls_ entries at 0x2a to 0x2d.
	 */
	public static final int	ls_ce		= 0x7f060003;
	public static final int	ls_d		= 0x7f06002a;
	public static final int	ls_h		= 0x7f06002b;
	public static final int	ls_n		= 0x7f06002c;
	public static final int	ls_u		= 0x7f06002d;
	/**
	 * The mc_ entries fall in three runs, 0x26 to 0x27, 0x2e to 0x30 and 0x65 to 0x66, with mc_r
	 * alone at 0x40.
	 */
	public static final int	mc_im		= 0x7f060026;
	public static final int	mc_it		= 0x7f060027;
	public static final int	mc_m		= 0x7f06002e;
	public static final int	mc_ml		= 0x7f06002f;
	public static final int	mc_ms		= 0x7f060030;
	public static final int	mc_r		= 0x7f060040;
	public static final int	mc_s		= 0x7f060065;
	public static final int	mc_sp		= 0x7f060066;
	public static final int	not_off		= 0x7f060033;
	public static final int	nt			= 0x7f060034;
	public static final int	off_int		= 0x7f060036;
	public static final int	on_int		= 0x7f060037;
	public static final int	p_cl		= 0x7f060038;
	public static final int	p_cld		= 0x7f060039;
	public static final int	r_ad		= 0x7f06003a;
	public static final int	r_ae		= 0x7f06003b;
	public static final int	r_av		= 0x7f06003c;
	/**
	 * r_nev, r_tf and r_tfm hold the three lowest values, 0x00 to 0x02, while the rest of the r_
	 * group runs from 0x3a to 0x3f.
	 */
	public static final int	r_nev		= 0x7f060000;
	public static final int	r_sg		= 0x7f06003d;
	public static final int	r_sg_d		= 0x7f06003e;
	public static final int	r_ss		= 0x7f06003f;
	public static final int	r_tf		= 0x7f060001;
	public static final int	r_tfm		= 0x7f060002;
	public static final int	s_n			= 0x7f060041;
	/**
	 * The set_ run from 0x43 to 0x64 is broken by cl_ entries at 0x48, 0x4b, 0x4c, 0x4f, 0x51,
	 * 0x5d, 0x61 and 0x62.
	 */
	public static final int	set			= 0x7f060043;
	public static final int	set_ask		= 0x7f060044;
	public static final int	set_br		= 0x7f060045;
	public static final int	set_bt		= 0x7f060046;
	public static final int	set_bt_t	= 0x7f060047;
	public static final int	set_dis		= 0x7f060049;
	public static final int	set_ds		= 0x7f06004a;
	public static final int	set_glob	= 0x7f06004d;
	public static final int	set_int		= 0x7f06004e;
	public static final int	set_ks		= 0x7f060050;
	public static final int	set_mi		= 0x7f060052;
	public static final int	set_or		= 0x7f060053;
	public static final int	set_or_a	= 0x7f060054;
	public static final int	set_or_l	= 0x7f060055;
	public static final int	set_or_lr	= 0x7f060056;
	public static final int	set_or_p	= 0x7f060057;
	public static final int	set_or_pr	= 0x7f060058;
	public static final int	set_pi		= 0x7f060059;
	public static final int	set_pri		= 0x7f06005a;
	public static final int	set_pri_v	= 0x7f06005b;
	public static final int	set_said	= 0x7f06005c;
	public static final int	set_sha		= 0x7f06005e;
	public static final int	set_sn		= 0x7f06005f;
	public static final int	set_sn_sb	= 0x7f060060;
	public static final int	set_t		= 0x7f060063;
	public static final int	set_vib		= 0x7f060064;
	/**
	 * The sl_ entries are scattered too: sl_cc at 0x1d, sl_c at 0x1f, sl_scr at 0x42 and sl_s at
	 * 0x67.
	 */
	public static final int	sl_c		= 0x7f06001f;
	public static final int	sl_cc		= 0x7f06001d;
	public static final int	sl_s		= 0x7f060067;
	public static final int	sl_scr		= 0x7f060042;
	/**
	 * tte at 0x69 through ui_toff at 0x6d follow cl_s directly.
	 */
	public static final int	tte			= 0x7f060069;
	public static final int	tte_d		= 0x7f06006a;
	public static final int	ui_t1m		= 0x7f06006b;
	public static final int	ui_tm		= 0x7f06006c;
	public static final int	ui_toff		= 0x7f06006d;
	/**
	 * vm_em to vm_vu fill 0x6e to 0x7e, 17 consecutive values in listing order.
	 */
	public static final int	vm_em		= 0x7f06006e;
	public static final int	vm_et		= 0x7f06006f;
	public static final int	vm_exit_m	= 0x7f060070;
	public static final int	vm_exit_t	= 0x7f060071;
	public static final int	vm_iem		= 0x7f060072;
	public static final int	vm_iet		= 0x7f060073;
	public static final int	vm_nii		= 0x7f060074;
	public static final int	vm_nim		= 0x7f060075;
	public static final int	vm_nir		= 0x7f060076;
	public static final int	vm_nit		= 0x7f060077;
	public static final int	vm_no_m		= 0x7f060078;
	public static final int	vm_no_t		= 0x7f060079;
	public static final int	vm_sdm		= 0x7f06007a;
	public static final int	vm_sdt		= 0x7f06007b;
	public static final int	vm_vm		= 0x7f06007c;
	public static final int	vm_vt		= 0x7f06007d;
	public static final int	vm_vu		= 0x7f06007e;
	/**
	 * wc_act to wc_type_l continue straight on from 0x7f to 0x92, 20 values in listing order.
	 */
	public static final int	wc_act		= 0x7f06007f;
	public static final int	wc_br		= 0x7f060080;
	public static final int	wc_cb		= 0x7f060081;
	public static final int	wc_cbl		= 0x7f060082;
	public static final int	wc_cg		= 0x7f060083;
	public static final int	wc_cn		= 0x7f060084;
	public static final int	wc_co		= 0x7f060085;
	public static final int	wc_col		= 0x7f060086;
	public static final int	wc_cp		= 0x7f060087;
	public static final int	wc_cpi		= 0x7f060088;
	public static final int	wc_cr		= 0x7f060089;
	public static final int	wc_cw		= 0x7f06008a;
	public static final int	wc_cy		= 0x7f06008b;
	public static final int	wc_fl		= 0x7f06008c;
	public static final int	wc_more		= 0x7f06008d;
	public static final int	wc_rand		= 0x7f06008e;
	public static final int	wc_save		= 0x7f06008f;
	public static final int	wc_type		= 0x7f060090;
	public static final int	wc_type_b	= 0x7f060091;
	public static final int	wc_type_l	= 0x7f060092;
	
	/**
	 * app_name takes 0x93, right after wc_type_l, though it stands outside the name order of the
	 * list above.
	 */
	public static final int	app_name	= 0x7f060093;
	
}
