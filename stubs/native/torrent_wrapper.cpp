// Replacement for the app's native torrent_wrapper library, which can't be had: a small JNI
// library behind TorrentManagerJni's native methods that hands the work on to Debian's
// libtorrent-rasterbar (2.0). Written from the Java callers.
//
// All entry points are reached through TorrentManagerJni's synchronized methods, so they never
// run at once; Java is only called from those threads (events are queued and delivered inside
// nativeGiveRunSlice), never from libtorrent's own threads.

#include <jni.h>

#include <libtorrent/session.hpp>
#include <libtorrent/session_params.hpp>
#include <libtorrent/posix_disk_io.hpp>
#include <libtorrent/settings_pack.hpp>
#include <libtorrent/add_torrent_params.hpp>
#include <libtorrent/torrent_handle.hpp>
#include <libtorrent/torrent_status.hpp>
#include <libtorrent/torrent_info.hpp>
#include <libtorrent/magnet_uri.hpp>
#include <libtorrent/alert_types.hpp>
#include <libtorrent/read_resume_data.hpp>
#include <libtorrent/write_resume_data.hpp>
#include <libtorrent/create_torrent.hpp>
#include <libtorrent/bencode.hpp>
#include <libtorrent/error_code.hpp>
#include <libtorrent/bdecode.hpp>
#include <libtorrent/gzip.hpp>
#include <libtorrent/upnp.hpp>
#include <libtorrent/socks5_stream.hpp>
#include <libtorrent/i2p_stream.hpp>
#include <libtorrent/peer_info.hpp>
#include <libtorrent/announce_entry.hpp>

#include <chrono>
#include <deque>
#include <fstream>
#include <iterator>
#include <map>
#include <memory>
#include <set>
#include <sstream>
#include <string>
#include <vector>
#include <dirent.h>
#include <sys/stat.h>

namespace {

// TorrentState native codes
enum { CHECKING_FILES = 0, DOWNLOADING_METADATA = 1, DOWNLOADING = 2, PAUSED = 3, FINISHED = 4,
       SEEDING = 5, ERROR_STATE = 7, UPLOAD_MODE = 8 };

struct Item {
    lt::torrent_handle handle;
    int errorCategory = 0;      // the app's own error slot (setTorrentError), 0/0 = none
    int errorCode = 0;
    bool suppressFinish = false; // restored complete: its check must not report it finished again
    std::map<int, int> priorities; // set by the app; libtorrent applies a new priority later
};

struct Event {
    enum Type { META_START, META_RECEIVED, ERROR, FINISHED } type;
    long id;
    std::string s1, s2;
    int category = 0, code = 0;
};

std::unique_ptr<lt::session> ses;
std::string stateDir;
std::map<long, Item> items;
std::deque<Event> events;
std::chrono::steady_clock::time_point lastSave;

jclass idClass, torrentClass, removeOpClass, peerClass, trackerClass, stringClass, arrayListClass;
jmethodID idInit, torrentInit, removeOpInit, peerInit, trackerInit, arrayListInit, arrayListAdd;
jobject listener, storage;
std::string idSig, removeOpSig;

void setGlobal(JNIEnv* env, jobject& ref, jobject value) {
    if (ref) env->DeleteGlobalRef(ref);
    ref = value ? env->NewGlobalRef(value) : nullptr;
}

jclass findClass(JNIEnv* env, const char* name) {
    jclass c = env->FindClass(name);
    return c ? static_cast<jclass>(env->NewGlobalRef(c)) : nullptr;
}

std::string str(JNIEnv* env, jstring s) {
    if (!s) return "";
    const char* c = env->GetStringUTFChars(s, nullptr);
    std::string r(c);
    env->ReleaseStringUTFChars(s, c);
    return r;
}

std::string hex(lt::torrent_handle const& h) {
    std::ostringstream o;
    o << h.info_hashes().get_best();
    return o.str();
}

std::string statePath(lt::torrent_handle const& h, const char* ext) {
    return stateDir + "/" + hex(h) + ext;
}

bool writeFile(std::string const& path, std::vector<char> const& data) {
    std::ofstream f(path, std::ios::binary | std::ios::trunc);
    f.write(data.data(), data.size());
    return bool(f);
}

std::vector<char> readFile(std::string const& path) {
    std::ifstream f(path, std::ios::binary);
    return std::vector<char>(std::istreambuf_iterator<char>(f), std::istreambuf_iterator<char>());
}

Item* find(long id) {
    auto it = items.find(id);
    return it == items.end() ? nullptr : &it->second;
}

long idOf(lt::torrent_handle const& h) {
    for (auto& e : items)
        if (e.second.handle == h) return e.first;
    return -1;
}

// Ids stay below 1000: the app derives notification ids from them.
long newId() {
    long id = 0;
    while (items.count(id)) id++;
    return id;
}

void saveResume(lt::torrent_handle const& h) {
    h.save_resume_data(lt::torrent_handle::save_info_dict);
}

// The app's error categories (TorrentErrorMessages' tables).
int categoryOf(lt::error_code const& ec) {
    auto const& c = ec.category();
    if (c == lt::libtorrent_category()) return 4;
    if (c == lt::upnp_category()) return 5;
#if TORRENT_USE_I2P
    if (c == lt::i2p_category()) return 6;
#endif
    if (c == lt::socks_category()) return 7;
    if (c == lt::http_category()) return 8;
    if (c == lt::bdecode_category()) return 9;
    if (c == lt::gzip_category()) return 10;
    // On Linux, system codes are errno values as well.
    if (c == boost::system::generic_category() || c == boost::system::system_category()) return 3;
    return 2;
}

int stateOf(Item const& item, lt::torrent_status const& st) {
    if (item.errorCode != 0 || st.errc) return ERROR_STATE;
    if (st.flags & lt::torrent_flags::paused) return PAUSED;
    if (st.flags & lt::torrent_flags::upload_mode) return UPLOAD_MODE;
    switch (st.state) {
        case lt::torrent_status::downloading_metadata: return DOWNLOADING_METADATA;
        case lt::torrent_status::downloading: return DOWNLOADING;
        case lt::torrent_status::finished: return FINISHED;
        case lt::torrent_status::seeding: return SEEDING;
        default: return CHECKING_FILES;
    }
}

// File indexes as the app sees them: libtorrent's pad files left out.
std::vector<lt::file_index_t> appFiles(lt::torrent_handle const& h) {
    std::vector<lt::file_index_t> r;
    auto ti = h.torrent_file();
    if (!ti) return r;
    auto const& fs = ti->files();
    for (auto i : fs.file_range())
        if (!(fs.file_flags(i) & lt::file_storage::flag_pad_file)) r.push_back(i);
    return r;
}

jobject newTorrentId(JNIEnv* env, long id) {
    return env->NewObject(idClass, idInit, (jlong) id);
}

void setField(JNIEnv* env, jclass c, jobject o, const char* name, const char* sig, jvalue v) {
    jfieldID f = env->GetFieldID(c, name, sig);
    switch (sig[0]) {
        case 'I': env->SetIntField(o, f, v.i); break;
        case 'J': env->SetLongField(o, f, v.j); break;
        default: env->SetObjectField(o, f, v.l); break;
    }
}

void setString(JNIEnv* env, jclass c, jobject o, const char* name, std::string const& s) {
    jstring js = env->NewStringUTF(s.c_str());
    jvalue v; v.l = js;
    setField(env, c, o, name, "Ljava/lang/String;", v);
    env->DeleteLocalRef(js);
}

void setInt(JNIEnv* env, jclass c, jobject o, const char* name, int i) {
    jvalue v; v.i = i; setField(env, c, o, name, "I", v);
}

void setLong(JNIEnv* env, jclass c, jobject o, const char* name, long long j) {
    jvalue v; v.j = j; setField(env, c, o, name, "J", v);
}

jobject newTorrent(JNIEnv* env, long id) {
    jobject t = env->NewObject(torrentClass, torrentInit);
    Item* item = find(id);
    if (!item) return t;
    lt::torrent_status st = item->handle.status();
    jobject jid = newTorrentId(env, id);
    jvalue v; v.l = jid;
    setField(env, torrentClass, t, "id", idSig.c_str(), v);
    env->DeleteLocalRef(jid);
    setString(env, torrentClass, t, "name", st.name);
    setString(env, torrentClass, t, "displayName", st.name.empty() ? hex(item->handle) : st.name);
    setString(env, torrentClass, t, "savePath", st.save_path);
    setInt(env, torrentClass, t, "state", stateOf(*item, st));
    int category = item->errorCode ? item->errorCategory : st.errc ? categoryOf(st.errc) : 0;
    setInt(env, torrentClass, t, "errorCategory", category);
    setInt(env, torrentClass, t, "errorCode", item->errorCode ? item->errorCode : st.errc.value());
    setInt(env, torrentClass, t, "percentProgress", st.progress_ppm / 10000);
    setLong(env, torrentClass, t, "downloadSpeed", st.download_payload_rate);
    setLong(env, torrentClass, t, "uploadSpeed", st.upload_payload_rate);
    setLong(env, torrentClass, t, "downloaded", st.total_wanted_done);
    setLong(env, torrentClass, t, "size", st.total_wanted);
    setInt(env, torrentClass, t, "peers", st.num_peers);
    setInt(env, torrentClass, t, "totalPeers", st.list_peers);
    setInt(env, torrentClass, t, "seeds", st.num_seeds);
    setInt(env, torrentClass, t, "totalSeeds", st.list_seeds);
    setLong(env, torrentClass, t, "totalDownloaded", st.all_time_download);
    setLong(env, torrentClass, t, "totalUploaded", st.all_time_upload);
    return t;
}

void applyDefaults(lt::settings_pack& p) {
    // Until the app's own settings arrive: loopback only, no discovery.
    p.set_str(lt::settings_pack::listen_interfaces, "127.0.0.1:0");
    p.set_bool(lt::settings_pack::enable_dht, false);
    p.set_bool(lt::settings_pack::enable_lsd, false);
    p.set_bool(lt::settings_pack::enable_upnp, false);
    p.set_bool(lt::settings_pack::enable_natpmp, false);
    p.set_int(lt::settings_pack::alert_mask, lt::alert_category::error | lt::alert_category::status
            | lt::alert_category::storage);
}

void apply(lt::settings_pack const& p) {
    ses->apply_settings(p);
}

long add(lt::add_torrent_params& p, bool restored) {
    lt::error_code ec;
    if (p.ti || !p.info_hashes.get_best().is_all_zeros()) {
        lt::torrent_handle old = ses->find_torrent(p.ti ? p.ti->info_hashes().get_best()
                : p.info_hashes.get_best());
        long oldId = idOf(old);
        if (old.is_valid() && oldId >= 0) return oldId;
    }
    lt::torrent_handle h = ses->add_torrent(p, ec);
    if (ec) return -1;
    long id = newId();
    Item& item = items[id];
    item.handle = h;
    item.suppressFinish = restored && p.ti && p.have_pieces.size() == p.ti->num_pieces()
            && p.have_pieces.all_set();
    return id;
}

void dispatch(JNIEnv* env) {
    while (!events.empty() && listener) {
        Event e = events.front();
        events.pop_front();
        jobject jid = newTorrentId(env, e.id);
        jclass c = env->GetObjectClass(listener);
        std::string s1 = "(" + idSig + "Ljava/lang/String;)V";
        std::string s2 = "(" + idSig + "Ljava/lang/String;Ljava/lang/String;)V";
        std::string s3 = "(" + idSig + "II)V";
        std::string s4 = "(" + idSig + ")V";
        jstring a = env->NewStringUTF(e.s1.c_str()), b = env->NewStringUTF(e.s2.c_str());
        switch (e.type) {
            case Event::META_START:
                env->CallVoidMethod(listener, env->GetMethodID(c, "onMetaDataDownloadStart", s1.c_str()), jid, a);
                break;
            case Event::META_RECEIVED:
                env->CallVoidMethod(listener, env->GetMethodID(c, "onMetaDataReceived", s2.c_str()), jid, a, b);
                break;
            case Event::ERROR:
                env->CallVoidMethod(listener, env->GetMethodID(c, "onTorrentError", s3.c_str()), jid,
                        (jint) e.category, (jint) e.code);
                break;
            case Event::FINISHED:
                env->CallVoidMethod(listener, env->GetMethodID(c, "onTorrentFinished", s4.c_str()), jid);
                break;
        }
        env->DeleteLocalRef(a);
        env->DeleteLocalRef(b);
        env->DeleteLocalRef(jid);
        env->DeleteLocalRef(c);
        // A listener's exception goes on to the Java caller; later events wait for the next slice.
        if (env->ExceptionCheck()) return;
    }
}

void handle(lt::alert* a) {
    if (auto* r = lt::alert_cast<lt::save_resume_data_alert>(a)) {
        long id = idOf(r->handle);
        Item* item = find(id);
        if (!item) return;
        lt::add_torrent_params p = r->params;
        // Paused only by the app's own error: it runs again after a restart.
        if (item->errorCode) p.flags &= ~lt::torrent_flags::paused;
        writeFile(statePath(r->handle, ".resume"), lt::write_resume_data_buf(p));
    }
    else if (auto* m = lt::alert_cast<lt::metadata_received_alert>(a)) {
        long id = idOf(m->handle);
        auto ti = m->handle.torrent_file();
        if (id < 0 || !ti) return;
        std::string path = statePath(m->handle, ".torrent");
        std::vector<char> buf;
        lt::bencode(std::back_inserter(buf), lt::create_torrent(*ti).generate());
        writeFile(path, buf);
        saveResume(m->handle);
        events.push_back({Event::META_RECEIVED, id, ti->name(), path});
    }
    else if (auto* e = lt::alert_cast<lt::torrent_error_alert>(a)) {
        long id = idOf(e->handle);
        if (id >= 0) events.push_back({Event::ERROR, id, "", "", categoryOf(e->error), e->error.value()});
    }
    else if (auto* f = lt::alert_cast<lt::file_error_alert>(a)) {
        long id = idOf(f->handle);
        if (id >= 0) events.push_back({Event::ERROR, id, "", "", categoryOf(f->error), f->error.value()});
    }
    else if (auto* d = lt::alert_cast<lt::torrent_finished_alert>(a)) {
        long id = idOf(d->handle);
        Item* item = find(id);
        if (!item) return;
        saveResume(d->handle);
        if (item->suppressFinish) item->suppressFinish = false;
        else events.push_back({Event::FINISHED, id});
    }
}

jobjectArray objects(JNIEnv* env, jclass c, std::vector<jobject> const& v) {
    jobjectArray r = env->NewObjectArray(v.size(), c, nullptr);
    for (size_t i = 0; i < v.size(); i++) {
        env->SetObjectArrayElement(r, i, v[i]);
        env->DeleteLocalRef(v[i]);
    }
    return r;
}

} // namespace

#define JNI(ret, name) extern "C" JNIEXPORT ret JNICALL \
    Java_valnonix_apps_torrent_torrentmanager_TorrentManagerJni_##name

JNI(void, nativeInitLibrary)(JNIEnv* env, jclass, jstring appFilesDir, jstring idCn, jstring torrentCn,
        jstring removeOpCn, jstring peerCn, jstring trackerCn) {
    std::string idName = str(env, idCn);
    idSig = "L" + idName + ";";
    idClass = findClass(env, idName.c_str());
    torrentClass = findClass(env, str(env, torrentCn).c_str());
    std::string removeOpName = str(env, removeOpCn);
    removeOpSig = "(L" + removeOpName + ";)V";
    removeOpClass = findClass(env, removeOpName.c_str());
    peerClass = findClass(env, str(env, peerCn).c_str());
    trackerClass = findClass(env, str(env, trackerCn).c_str());
    stringClass = findClass(env, "java/lang/String");
    arrayListClass = findClass(env, "java/util/ArrayList");
    idInit = env->GetMethodID(idClass, "<init>", "(J)V");
    torrentInit = env->GetMethodID(torrentClass, "<init>", "()V");
    removeOpInit = env->GetMethodID(removeOpClass, "<init>", "(Ljava/lang/String;Ljava/util/List;)V");
    peerInit = env->GetMethodID(peerClass, "<init>", "()V");
    trackerInit = env->GetMethodID(trackerClass, "<init>", "()V");
    arrayListInit = env->GetMethodID(arrayListClass, "<init>", "()V");
    arrayListAdd = env->GetMethodID(arrayListClass, "add", "(Ljava/lang/Object;)Z");

    stateDir = str(env, appFilesDir) + "/torrents";
    mkdir(stateDir.c_str(), 0700);
    lt::settings_pack p;
    applyDefaults(p);
    // POSIX disk I/O: the default memory-mapped one installs a SIGSEGV/SIGBUS handler that
    // takes the JVM's own away.
    lt::session_params params(p);
    params.disk_io_constructor = lt::posix_disk_io_constructor;
    ses.reset(new lt::session(std::move(params)));
    lastSave = std::chrono::steady_clock::now();
}

JNI(void, nativeSetTorrentStorage)(JNIEnv* env, jobject, jobject s) {
    setGlobal(env, storage, s);
}

JNI(void, nativeSetTorrentEventListener)(JNIEnv* env, jobject, jobject l) {
    setGlobal(env, listener, l);
}

JNI(void, nativeBindListenPort)(JNIEnv*, jobject, jint port) {
    lt::settings_pack p;
    std::string ps = std::to_string(port);
    p.set_str(lt::settings_pack::listen_interfaces, "0.0.0.0:" + ps + ",[::]:" + ps);
    apply(p);
}

// The disk cache of libtorrent 2.0 is the OS's page cache: nothing to set.
JNI(void, nativeSetCacheSize)(JNIEnv*, jobject, jint) {
}

JNI(void, nativeSetEncryptionPolicy)(JNIEnv*, jobject, jint policy) {
    // EncryptionPolicy: 0 only encrypted, 1 only plaintext, 2 both
    int lp = policy == 0 ? lt::settings_pack::pe_forced
            : policy == 1 ? lt::settings_pack::pe_disabled : lt::settings_pack::pe_enabled;
    lt::settings_pack p;
    p.set_int(lt::settings_pack::out_enc_policy, lp);
    p.set_int(lt::settings_pack::in_enc_policy, lp);
    apply(p);
}

// Rates in KiB/s, 0 = unlimited; connections 0 = libtorrent's default.
JNI(void, nativeSetLimits)(JNIEnv*, jobject, jint connections, jint downloadRate, jint uploadRate) {
    lt::settings_pack p;
    p.set_int(lt::settings_pack::connections_limit, connections > 0 ? connections : 200);
    p.set_int(lt::settings_pack::download_rate_limit, downloadRate * 1024);
    p.set_int(lt::settings_pack::upload_rate_limit, uploadRate * 1024);
    apply(p);
}

JNI(void, nativeSetProtocols)(JNIEnv*, jobject, jboolean dht, jboolean utp, jboolean lsd, jboolean upnp,
        jboolean natpmp) {
    lt::settings_pack p;
    p.set_bool(lt::settings_pack::enable_dht, dht);
    p.set_bool(lt::settings_pack::enable_incoming_utp, utp);
    p.set_bool(lt::settings_pack::enable_outgoing_utp, utp);
    p.set_bool(lt::settings_pack::enable_lsd, lsd);
    p.set_bool(lt::settings_pack::enable_upnp, upnp);
    p.set_bool(lt::settings_pack::enable_natpmp, natpmp);
    apply(p);
}

// ProxyType codes 1..5 are libtorrent's socks4..http_pw.
JNI(void, nativeSetProxy)(JNIEnv* env, jobject, jstring user, jint port, jstring host, jstring password,
        jint type) {
    lt::settings_pack p;
    p.set_int(lt::settings_pack::proxy_type, type);
    p.set_str(lt::settings_pack::proxy_hostname, str(env, host));
    p.set_int(lt::settings_pack::proxy_port, port);
    p.set_str(lt::settings_pack::proxy_username, str(env, user));
    p.set_str(lt::settings_pack::proxy_password, str(env, password));
    apply(p);
}

JNI(void, nativeDisableProxy)(JNIEnv*, jobject) {
    lt::settings_pack p;
    p.set_int(lt::settings_pack::proxy_type, lt::settings_pack::none);
    apply(p);
}

// A magnet link or a .torrent file's path; anything else (URLs included) gives -1.
JNI(jlong, nativeAddTorrent)(JNIEnv* env, jobject, jstring link, jstring savePath) {
    std::string uri = str(env, link);
    lt::error_code ec;
    lt::add_torrent_params p;
    bool magnet = uri.rfind("magnet:", 0) == 0;
    if (magnet) {
        p = lt::parse_magnet_uri(uri, ec);
    } else {
        struct stat sb;
        if (stat(uri.c_str(), &sb) != 0 || !S_ISREG(sb.st_mode)) return -1;
        p.ti = std::make_shared<lt::torrent_info>(uri, ec);
    }
    if (ec) return -1;
    p.save_path = str(env, savePath);
    p.flags &= ~(lt::torrent_flags::auto_managed | lt::torrent_flags::paused);
    size_t before = items.size();
    long id = add(p, false);
    if (id < 0) return id;
    lt::torrent_handle h = find(id)->handle;
    // A magnet added again (the app re-adds its unresolved ones at start) is recorded again.
    if (!h.torrent_file()) events.push_back({Event::META_START, id, uri});
    else if (items.size() > before) saveResume(h);
    return id;
}

JNI(jlongArray, nativeRestoreTorrentSession)(JNIEnv* env, jobject, jstring dirPath) {
    std::string dir = str(env, dirPath);
    if (DIR* d = opendir(stateDir.c_str())) {
        while (dirent* e = readdir(d)) {
            std::string name = e->d_name;
            if (name.size() < 8 || name.compare(name.size() - 7, 7, ".resume") != 0) continue;
            std::vector<char> buf = readFile(stateDir + "/" + name);
            lt::error_code ec;
            lt::add_torrent_params p = lt::read_resume_data(buf, ec);
            // Magnets without metadata are added again by the app from its own records.
            if (ec || !p.ti) continue;
            if (p.save_path.empty()) p.save_path = dir;
            add(p, true);
        }
        closedir(d);
    }
    // File deletions that a stop cut short are handed on again.
    if (storage) {
        jclass c = env->GetObjectClass(storage);
        std::string sig = "()[" + removeOpSig.substr(1, removeOpSig.size() - 3);
        auto ops = static_cast<jobjectArray>(env->CallObjectMethod(storage,
                env->GetMethodID(c, "getScheduledRemoveOperations", sig.c_str())));
        if (env->ExceptionCheck()) return nullptr;
        jmethodID schedule = env->GetMethodID(c, "scheduleRemoveOperation", removeOpSig.c_str());
        for (jsize i = 0; i < env->GetArrayLength(ops) && !env->ExceptionCheck(); i++) {
            jobject op = env->GetObjectArrayElement(ops, i);
            env->CallVoidMethod(storage, schedule, op);
            env->DeleteLocalRef(op);
        }
        if (env->ExceptionCheck()) return nullptr;
    }
    std::vector<jlong> ids;
    for (auto& e : items) ids.push_back(e.first);
    jlongArray r = env->NewLongArray(ids.size());
    env->SetLongArrayRegion(r, 0, ids.size(), ids.data());
    return r;
}

JNI(void, nativeGiveRunSlice)(JNIEnv* env, jobject) {
    std::vector<lt::alert*> alerts;
    ses->pop_alerts(&alerts);
    for (lt::alert* a : alerts) handle(a);
    auto now = std::chrono::steady_clock::now();
    if (now - lastSave > std::chrono::seconds(30)) {
        lastSave = now;
        for (auto& e : items)
            if (e.second.handle.need_save_resume_data()) saveResume(e.second.handle);
    }
    dispatch(env);
}

JNI(void, nativePauseTorrent)(JNIEnv*, jobject, jlong id, jboolean graceful) {
    Item* item = find(id);
    if (!item) return;
    item->handle.unset_flags(lt::torrent_flags::auto_managed);
    item->handle.pause(graceful ? lt::torrent_handle::graceful_pause : lt::pause_flags_t{});
    saveResume(item->handle);
}

JNI(void, nativeResumeTorrent)(JNIEnv*, jobject, jlong id) {
    Item* item = find(id);
    if (!item) return;
    item->errorCategory = item->errorCode = 0;
    item->handle.clear_error();
    item->handle.resume();
    saveResume(item->handle);
}

// The app's own error: the torrent stops and shows it until resumed; no event is sent.
JNI(void, nativeSetTorrentError)(JNIEnv*, jobject, jlong id, jint category, jint code) {
    Item* item = find(id);
    if (!item) return;
    item->errorCategory = category;
    item->errorCode = code;
    item->handle.unset_flags(lt::torrent_flags::auto_managed);
    item->handle.pause();
}

// Downloaded files are handed to the app's TorrentStorage, which deletes them (with retries).
JNI(void, nativeRemoveTorrent)(JNIEnv* env, jobject, jlong id, jboolean removeFiles) {
    Item* item = find(id);
    if (!item) return;
    lt::torrent_handle h = item->handle;
    std::string hash = hex(h);
    std::set<std::string> paths;
    auto ti = h.torrent_file();
    if (removeFiles && ti) {
        std::string savePath = h.status(lt::torrent_handle::query_save_path).save_path;
        for (auto i : appFiles(h)) {
            std::string path = ti->files().file_path(i);
            paths.insert(savePath + "/" + path.substr(0, path.find('/')));
        }
    }
    std::remove(statePath(h, ".resume").c_str());
    std::remove(statePath(h, ".torrent").c_str());
    ses->remove_torrent(h);
    items.erase(id);
    if (!removeFiles || !storage) return;
    jobject list = env->NewObject(arrayListClass, arrayListInit);
    for (auto const& p : paths) {
        jstring s = env->NewStringUTF(p.c_str());
        env->CallBooleanMethod(list, arrayListAdd, s);
        env->DeleteLocalRef(s);
    }
    jstring jhash = env->NewStringUTF(hash.c_str());
    jobject op = env->NewObject(removeOpClass, removeOpInit, jhash, list);
    jclass c = env->GetObjectClass(storage);
    env->CallVoidMethod(storage, env->GetMethodID(c, "scheduleRemoveOperation", removeOpSig.c_str()), op);
    env->DeleteLocalRef(c);
}

JNI(jobject, nativeGetTorrent)(JNIEnv* env, jobject, jlong id) {
    return newTorrent(env, id);
}

JNI(jobjectArray, nativeGetTorrents)(JNIEnv* env, jobject) {
    std::vector<jobject> v;
    for (auto& e : items) v.push_back(newTorrent(env, e.first));
    return objects(env, torrentClass, v);
}

JNI(jobjectArray, nativeGetPeers)(JNIEnv* env, jobject, jlong id) {
    std::vector<jobject> v;
    std::vector<lt::peer_info> peers;
    if (Item* item = find(id)) item->handle.get_peer_info(peers);
    for (auto const& pi : peers) {
        jobject o = env->NewObject(peerClass, peerInit);
        setString(env, peerClass, o, "address", pi.ip.address().to_string() + ":" + std::to_string(pi.ip.port()));
        setLong(env, peerClass, o, "downloadSpeed", pi.down_speed);
        setLong(env, peerClass, o, "uploadSpeed", pi.up_speed);
        v.push_back(o);
    }
    return objects(env, peerClass, v);
}

JNI(jobjectArray, nativeGetTrackers)(JNIEnv* env, jobject, jlong id) {
    std::vector<jobject> v;
    if (Item* item = find(id))
        for (auto const& ae : item->handle.trackers()) {
            jobject o = env->NewObject(trackerClass, trackerInit);
            setString(env, trackerClass, o, "url", ae.url);
            v.push_back(o);
        }
    return objects(env, trackerClass, v);
}

// Paths relative to the save path; empty until the metadata is there.
JNI(jobjectArray, nativeGetTorrentFiles)(JNIEnv* env, jobject, jlong id) {
    std::vector<jobject> v;
    if (Item* item = find(id)) {
        auto ti = item->handle.torrent_file();
        for (auto i : appFiles(item->handle))
            v.push_back(env->NewStringUTF(ti->files().file_path(i).c_str()));
    }
    return objects(env, stringClass, v);
}

// The app writes 1 (on) or 0 (off); on is libtorrent's default priority.
JNI(void, nativeSetTorrentFilePriority)(JNIEnv*, jobject, jlong id, jint fileNum, jint priority) {
    Item* item = find(id);
    if (!item) return;
    auto files = appFiles(item->handle);
    if (fileNum < 0 || fileNum >= (jint) files.size()) return;
    lt::download_priority_t p = priority > 0 ? lt::default_priority : lt::dont_download;
    item->handle.file_priority(files[fileNum], p);
    item->priorities[fileNum] = static_cast<std::uint8_t>(p);
}

JNI(jint, nativeGetTorrentFilePriority)(JNIEnv*, jobject, jlong id, jint fileNum) {
    Item* item = find(id);
    if (!item) return 0;
    auto files = appFiles(item->handle);
    if (fileNum < 0 || fileNum >= (jint) files.size()) return 0;
    auto set = item->priorities.find(fileNum);
    if (set != item->priorities.end()) return set->second;
    return static_cast<std::uint8_t>(item->handle.file_priority(files[fileNum]));
}

JNI(jboolean, nativeHasMetaData)(JNIEnv*, jobject, jlong id) {
    Item* item = find(id);
    return item && item->handle.torrent_file() != nullptr;
}

JNI(jboolean, nativeHasTorrent)(JNIEnv*, jobject, jlong id) {
    return find(id) != nullptr;
}

JNI(jboolean, nativeHasTorrents)(JNIEnv*, jobject) {
    return !items.empty();
}

JNI(jstring, nativeMakeMagnetUri)(JNIEnv* env, jobject, jlong id) {
    Item* item = find(id);
    return env->NewStringUTF(item ? lt::make_magnet_uri(item->handle).c_str() : "");
}
