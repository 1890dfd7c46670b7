/*
 * Stand-in for the maker's native camera-search library (libsearch_camera.so), written from
 * its callers (SearchCamera, SearchCamerUtils, IdogHomeActivity, ManagerTools.playVM,
 * SetCenterActivity). It is not the real camera database or search algorithm.
 * Only CameraSetSearchRange, CameraSearch and CameraGetVersion are implemented.
 *
 * Camera table: /mnt/sdcard/rallevik/data/GPSData.bin, plain text, read on every search.
 *   first 4 bytes: the data version ("1001"), rest of that line ignored;
 *   then one camera per line:  lat lng direction kind limit voice
 *     lat, lng   decimal degrees
 *     direction  degrees 0-359, the travel direction the camera watches
 *     kind       0-4, the bit of the switch value that enables it
 *     limit      km/h (30..120 step 10), 0 for none
 *     voice      voice code as in ManagerTools.playVM
 *   lines starting with '#' (or that do not parse) are skipped. windex is the camera's
 *   0-based row among the camera lines.
 *
 * CameraSearch reports the nearest enabled camera within RANGE metres whose bearing from the
 * car and whose own direction are both within ANGLE degrees of the car's heading.
 * bfirst: 1 first search that finds it, 2 first search within NEAR metres, 3 first search
 * after it is no longer ahead (passed), else 0. wdis is in tens of metres.
 */
#include <jni.h>
#include <stdio.h>
#include <math.h>

#define TABLE "/mnt/sdcard/rallevik/data/GPSData.bin"
#define MAXCAM 1024
#define RANGE 1000.0
#define NEAR 100.0
#define ANGLE 45.0

struct camera {
	double lat, lng;
	int dir, kind, limit, voice;
};

static struct camera cams[MAXCAM];
static int switches = 31;   /* all five kinds on until the app sets them */
static int tracked = -1;    /* row being warned about, -1 none */
static int nearDone = 0;    /* 2 already reported for it */

static int load_table(void)
{
	char line[256];
	int n = 0;
	FILE *f = fopen(TABLE, "r");
	if (f == NULL)
		return -1;
	if (fgets(line, sizeof line, f) == NULL) {
		fclose(f);
		return -1;
	}
	while (n < MAXCAM && fgets(line, sizeof line, f) != NULL) {
		struct camera *c = &cams[n];
		if (line[0] == '#')
			continue;
		if (sscanf(line, "%lf %lf %d %d %d %d", &c->lat, &c->lng, &c->dir,
				&c->kind, &c->limit, &c->voice) == 6)
			n++;
	}
	fclose(f);
	return n;
}

/* difference of two angles in degrees, 0..180 */
static double angle_diff(double a, double b)
{
	double d = fmod(fabs(a - b), 360.0);
	return d > 180.0 ? 360.0 - d : d;
}

static jobject new_status(JNIEnv *env, int bfind, int bfirst, int limit, int voice,
		int wdis, int windex)
{
	jclass cls = (*env)->FindClass(env, "com/rallevik/idog/activity/SearchStatus");
	jobject st = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	(*env)->SetIntField(env, st, (*env)->GetFieldID(env, cls, "bfind", "I"), bfind);
	(*env)->SetIntField(env, st, (*env)->GetFieldID(env, cls, "bfirst", "I"), bfirst);
	(*env)->SetIntField(env, st, (*env)->GetFieldID(env, cls, "bspeedlim", "I"), limit);
	(*env)->SetIntField(env, st, (*env)->GetFieldID(env, cls, "wvoice", "I"), voice);
	(*env)->SetShortField(env, st, (*env)->GetFieldID(env, cls, "wdis", "S"), (jshort) wdis);
	(*env)->SetShortField(env, st, (*env)->GetFieldID(env, cls, "windex", "S"), (jshort) windex);
	return st;
}

JNIEXPORT void JNICALL Java_com_rallevik_idog_activity_SearchCamera_CameraSetSearchRange(
		JNIEnv *env, jobject self, jchar switchValue, jchar mode)
{
	/* mode (the app always passes 2) is not used */
	switches = switchValue;
}

JNIEXPORT jobject JNICALL Java_com_rallevik_idog_activity_SearchCamera_CameraSearch(
		JNIEnv *env, jobject self, jchar gpsValid, jshort speed, jshort heading,
		jint lat10k, jint lng10k, jcharArray time)
{
	double lat = lat10k / 10000.0, lng = lng10k / 10000.0;
	double rad = M_PI / 180.0, best = RANGE + 1;
	int i, n, found = -1, bfirst = 0;

	if (!gpsValid || (n = load_table()) <= 0)
		return new_status(env, 0, 0, 0, 0, 0, 0);

	for (i = 0; i < n; i++) {
		struct camera *c = &cams[i];
		/* equirectangular distance, metres */
		double dx = (c->lng - lng) * rad * cos((c->lat + lat) / 2 * rad) * 6371000.0;
		double dy = (c->lat - lat) * rad * 6371000.0;
		double d = sqrt(dx * dx + dy * dy);
		double bearing = atan2(dx, dy) / rad;
		if (!(switches & (1 << c->kind)) || d > RANGE || d >= best)
			continue;
		if (angle_diff(c->dir, heading) > ANGLE)
			continue;
		/* a camera under the car (less than 1 m) counts as still ahead */
		if (d >= 1.0 && angle_diff(bearing, heading) > ANGLE)
			continue;
		best = d;
		found = i;
	}

	if (found < 0) {
		int passed = tracked;
		tracked = -1;
		if (passed >= 0)
			return new_status(env, 0, 3, 0, 0, 0, passed);
		return new_status(env, 0, 0, 0, 0, 0, 0);
	}
	if (found != tracked) {
		tracked = found;
		nearDone = 0;
		bfirst = 1;
	} else if (!nearDone && best <= NEAR) {
		nearDone = 1;
		bfirst = 2;
	}
	return new_status(env, 1, bfirst, cams[found].limit, cams[found].voice,
			(int) lround(best / 10.0), found);
}

JNIEXPORT jstring JNICALL Java_com_rallevik_idog_activity_SearchCamera_CameraGetVersion(
		JNIEnv *env, jobject self)
{
	char ver[5] = "";
	FILE *f = fopen(TABLE, "r");
	if (f != NULL) {
		ver[fread(ver, 1, 4, f)] = '\0';
		fclose(f);
	}
	return (*env)->NewStringUTF(env, ver);
}
