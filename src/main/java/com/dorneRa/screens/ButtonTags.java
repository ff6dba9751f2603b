/*
 * Bundles fixed sets of values of one type T (GpsAlertInfo: two types) into small immutable
 * holders. Each holder sets every field once in its constructor and returns them through getters,
 * so instances never change after creation and hold no shared state. Because every argument has
 * the same type T, the compiler cannot catch swapped arguments; callers must keep each
 * constructor's positional order. The two button tag holders are read raw by the click listeners,
 * so their getters cast to the types read.
 */
package com.dorneRa.screens;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ButtonTags {
	/**
	 * Package-private holder for ten values. Its constructor takes tag first and alertFrequency
	 * second, which differs from the order the fields are declared in.
	 */
	static class LiveAlertButtontags<T> {
		private final T alertFrequency;
		private final T llverifyreport, tvnotverify, llnotthere, llradaralertmute, mapactivity, alerttype, tag, signalstrength, platform;

		/**
		 * The arguments rl_liveverify, rl_notverify, rl_notohere and radaralertmute are stored in
		 * llverifyreport, tvnotverify, llnotthere and llradaralertmute, and are read back through
		 * the getters with those field names.
		 */
		public LiveAlertButtontags(T tag, T alertFrequency, T rl_liveverify, T rl_notverify, T rl_notohere, T radaralertmute, T mapactivity, T alerttype, T signalstrength, T platform) {
			this.alertFrequency = alertFrequency;
			this.llverifyreport = rl_liveverify;
			this.tvnotverify = rl_notverify;
			this.llnotthere = rl_notohere;
			this.llradaralertmute = radaralertmute;
			this.mapactivity = mapactivity;
			this.alerttype = alerttype;
			this.tag = tag;
			this.signalstrength = signalstrength;
			this.platform = platform;
		}

		public int getSignalstrength() {
			return ((Number) signalstrength).intValue();
		}

		public String getPlatform() {
			return (String) platform;
		}

		public int getAlerttype() {
			return ((Number) alerttype).intValue();
		}

		public Context getMapactivity() {
			return (Context) mapactivity;
		}

		public T getTag() {
			return tag;
		}

		public float getAlertFrequency() {
			return ((Number) alertFrequency).floatValue();
		}
		public LinearLayout getLlverifyreport() {
			return (LinearLayout) llverifyreport;
		}

		public TextView getTvnotverify() {
			return (TextView) tvnotverify;
		}

		public LinearLayout getLlnotthere() {
			return (LinearLayout) llnotthere;
		}

		public LinearLayout getLlradaralertmute() {
			return (LinearLayout) llradaralertmute;
		}

	}
	/**
	 * Public holder for six values. Unlike the other holders it takes its arguments in the same
	 * order as its getters are named.
	 */
	public static class LiveAlertInfo<T> {
		private final T alerttype;
		private final T drawable;
		private final T tvverify;
		private final T tvnotverify, threatsoundtype, threatqualifier1;

		public LiveAlertInfo(T alerttype, T drawable, T tvverify, T tvnotverify, T threatsoundtype, T threatqualifier1) {
			this.alerttype = alerttype;
			this.drawable = drawable;
			this.tvverify = tvverify;
			this.tvnotverify = tvnotverify;
			this.threatsoundtype = threatsoundtype;
			this.threatqualifier1 = threatqualifier1;
		}
		public T getThreatsoundtype() {
			return threatsoundtype;
		}

		public T getThreatqualifier1() {
			return threatqualifier1;
		}

		public T getAlerttype() {
			return alerttype;
		}

		public T getDrawable() {
			return drawable;
		}

		public T getTvverify() {
			return tvverify;
		}

		public T getTvnotverify() {
			return tvnotverify;
		}
	}

	/**
	 * Package-private holder for seven values. The verifyReportLayout and notThereLayout arguments
	 * land in m_verifyReportLayout and m_notThereLayout and are read back through
	 * verifyReportLayout() and notThereLayout().
	 */
	static class GpsButtonTags<T> {
		private final T m_tag;
		private final T m_verifyReportLayout, m_notThereLayout, m_context, m_threadid, m_latitude, m_longitude;

		public GpsButtonTags(T tag, T verifyReportLayout, T notThereLayout, T mcontext, T threadid, T latitude, T longitude) {
			this.m_tag = tag;
			this.m_verifyReportLayout = verifyReportLayout;
			this.m_notThereLayout = notThereLayout;
			this.m_context = mcontext;
			this.m_threadid = threadid;
			this.m_latitude = latitude;
			this.m_longitude = longitude;
		}
		public int tag() {
			return ((Number) m_tag).intValue();
		}

		public LinearLayout verifyReportLayout() {
			return (LinearLayout) m_verifyReportLayout;
		}

		public LinearLayout notThereLayout() {
			return (LinearLayout) m_notThereLayout;
		}

		public Context mcontext() {
			return (Context) m_context;
		}

		public int threadid() {
			return ((Number) m_threadid).intValue();
		}

		public double latitude() {
			return ((Number) m_latitude).doubleValue();
		}

		public double longitude() {
			return ((Number) m_longitude).doubleValue();
		}
	}
	/**
	 * Public pair of two values, read back through first() and second() in constructor order.
	 */
	public static class GpsAlertInfo<F, S> {
		private final F m_first;
		private final S m_second;

		public GpsAlertInfo(F first, S second) {
			this.m_first = first;
			this.m_second = second;
		}

		public F first() {
			return m_first;
		}

		public S second() {
			return m_second;
		}
	}
}
