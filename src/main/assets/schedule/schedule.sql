-- Schedule database: schema and a small sample festival.
-- GOSQLiteProvider runs this script once to build schedule_<version>.sqlite. Dates are stored
-- 'YYYY-MM-DD', times 'HH:MM:SS', local time. The sample's dates are computed when the database is
-- built, so the festival always runs from yesterday to tomorrow.
-- object_type codes (GOUtils.BaseType): 0 event, 1 show, 2 artist, 4 venue.
-- tags columns list tag ids between commas, e.g. ',11,13,', so that LIKE '%,11,%' finds tag 11.

CREATE TABLE Events (
    _id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    subtitle TEXT,
    description TEXT,
    photo_suffix TEXT,
    link1 TEXT, link2 TEXT, link3 TEXT, link4 TEXT, link5 TEXT, link6 TEXT,
    sort_order INTEGER,
    tags TEXT,
    discoverable INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE Artists (
    _id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    subtitle TEXT,
    description TEXT,
    photo_suffix TEXT,
    link1 TEXT, link2 TEXT, link3 TEXT, link4 TEXT, link5 TEXT, link6 TEXT,
    sort_order INTEGER,
    tags TEXT,
    discoverable INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE Venues (
    _id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    subtitle TEXT,
    description TEXT,
    photo_suffix TEXT,
    photo_suffix2 TEXT,
    photo_credit TEXT,
    photo_credit2 TEXT,
    gps_latitude REAL,
    gps_longitude REAL,
    link1 TEXT, link2 TEXT, link3 TEXT, link4 TEXT, link5 TEXT, link6 TEXT,
    generic1 TEXT, generic2 TEXT, generic3 TEXT, generic4 TEXT, generic5 TEXT, generic6 TEXT,
    tags TEXT,
    pin_image TEXT,
    pin_color TEXT,
    is_rateable INTEGER NOT NULL DEFAULT 0,
    sort_order INTEGER,
    discoverable INTEGER NOT NULL DEFAULT 0,
    can_associate_shows INTEGER NOT NULL DEFAULT 1
);

-- A show is an event or an artist (object_type 0 or 2, object_id) on a venue. time_end may be
-- NULL (the show then counts as lasting 75 minutes); a show past midnight ends on the next day.
CREATE TABLE Shows (
    _id INTEGER PRIMARY KEY,
    venue_id INTEGER NOT NULL REFERENCES Venues(_id),
    object_type INTEGER NOT NULL,
    object_id INTEGER NOT NULL,
    date_start TEXT,
    time_start TEXT,
    date_end TEXT,
    time_end TEXT,
    sort_order INTEGER,
    tags TEXT
);

-- Shows with their event or artist. ref_date is the festival day a show belongs to: a show
-- starting before 06:00 belongs to the day before.
CREATE VIEW ShowsExtended AS
SELECT
    Shows._id AS _id,
    Shows.venue_id AS venue_id,
    Shows.object_type AS object_type,
    Shows.object_id AS object_id,
    COALESCE(Events.title, Artists.title) AS object_title,
    COALESCE(Events.subtitle, Artists.subtitle) AS object_subtitle,
    COALESCE(Events.photo_suffix, Artists.photo_suffix) AS object_photo_suffix,
    COALESCE(Events.link1, Artists.link1) AS object_link1,
    COALESCE(Events.link2, Artists.link2) AS object_link2,
    COALESCE(Events.link3, Artists.link3) AS object_link3,
    COALESCE(Events.link4, Artists.link4) AS object_link4,
    COALESCE(Events.link5, Artists.link5) AS object_link5,
    COALESCE(Events.link6, Artists.link6) AS object_link6,
    COALESCE(Events.discoverable, Artists.discoverable, 0) AS object_discoverable,
    CASE WHEN Shows.time_start < '06:00:00' THEN date(Shows.date_start, '-1 day') ELSE Shows.date_start END AS ref_date,
    Shows.date_start AS date_start,
    Shows.time_start AS time_start,
    Shows.date_end AS date_end,
    Shows.time_end AS time_end,
    Shows.sort_order AS sort_order,
    Shows.tags AS tags
FROM Shows
LEFT JOIN Events ON Shows.object_type = 0 AND Events._id = Shows.object_id
LEFT JOIN Artists ON Shows.object_type = 2 AND Artists._id = Shows.object_id;

-- Tags of events (object_type 0), shows (1) and artists (2); colours '#RRGGBB'.
CREATE TABLE Tags (
    _id INTEGER PRIMARY KEY,
    external_id TEXT,
    object_type INTEGER NOT NULL,
    title TEXT,
    color TEXT,
    is_visible_list INTEGER NOT NULL DEFAULT 1,
    is_visible_page INTEGER NOT NULL DEFAULT 1
);

CREATE TABLE VenueTags (
    _id INTEGER PRIMARY KEY,
    external_id TEXT,
    title TEXT,
    color TEXT,
    can_associate_shows INTEGER NOT NULL DEFAULT 1,
    image_suffix TEXT,
    is_visible_list INTEGER NOT NULL DEFAULT 1,
    is_visible_page INTEGER NOT NULL DEFAULT 1,
    is_visible_map INTEGER NOT NULL DEFAULT 1
);

-- zoom_level 1..10 (GOMapManager maps it to a Google Maps zoom).
CREATE TABLE Maps (
    _id INTEGER PRIMARY KEY,
    name TEXT,
    show_google_map INTEGER,
    center_latitude REAL,
    center_longitude REAL,
    center_radius INTEGER,
    friends_finder_activated INTEGER,
    sort_order INTEGER,
    has_overlay INTEGER NOT NULL DEFAULT 0,
    overlay_suffix TEXT,
    zoom_level INTEGER
);

CREATE TABLE VenuesLocations (
    map_id INTEGER NOT NULL REFERENCES Maps(_id),
    venue_id INTEGER NOT NULL REFERENCES Venues(_id),
    latitude REAL,
    longitude REAL,
    PRIMARY KEY (map_id, venue_id)
);

-- The home screen's feature from date_start ('YYYY-MM-DD HH:MM:SS') on; the row without a date
-- is the fallback.
CREATE TABLE MobileHomeScreen (
    date_start TEXT,
    feature_url TEXT
);

-- Project configuration (GOConfigManager). Flags are '1' or '0'.
CREATE TABLE Config (
    key TEXT PRIMARY KEY,
    value TEXT
);

-- Sample festival -----------------------------------------------------------------------------

INSERT INTO Tags (_id, external_id, object_type, title, color) VALUES
    (11, 'rock', 2, 'Rock', '#E53935'),
    (12, 'electro', 2, 'Electro', '#1E88E5'),
    (13, 'pop', 2, 'Pop', '#FDD835'),
    (21, 'live', 1, 'Live', '#43A047'),
    (22, 'dj-set', 1, 'DJ set', '#8E24AA'),
    (31, 'talk', 0, 'Talks', '#FB8C00'),
    (32, 'family', 0, 'Family', '#00ACC1');

INSERT INTO VenueTags (_id, external_id, title, color, can_associate_shows) VALUES
    (1, 'stages', 'Stages', '#E53935', 1),
    (2, 'services', 'Services', '#FB8C00', 0),
    (100005, 'venues', 'Venues', '#1E88E5', 0);

INSERT INTO Venues (_id, title, subtitle, description, gps_latitude, gps_longitude, tags, pin_color, is_rateable, sort_order, discoverable, can_associate_shows) VALUES
    (1, 'Main Stage', 'Meadow', '<p>The biggest stage, facing the meadow.</p><p><a href="internal://ar">Find the stages with the camera</a></p>', 47.2105, -1.5612, ',1,100005,', '#E53935', 1, 1, 1, 1),
    (2, 'The Forest Stage', 'North wood', '<p>An open-air stage among the trees, <b>shaded</b> all afternoon.</p>', 47.2121, -1.5580, ',1,100005,', '#43A047', 0, 2, 1, 1),
    (3, 'Club Tent', 'East gate', NULL, 47.2090, -1.5575, ',1,100005,', '#8E24AA', 0, 3, 1, 1),
    (4, 'Food Court', 'Central square', '<p>Food trucks and drinks, open all day.</p><p>Next to it: <a href="internal://photobooth">the photobooth</a> and <a href="internal://qrcode">the QR code hunt</a>.</p>', 47.2098, -1.5630, ',2,100005,', '#FB8C00', 1, NULL, 0, 0);

INSERT INTO Artists (_id, title, subtitle, description, sort_order, tags, discoverable) VALUES
    (1, 'Aurora Lane', 'Pop', '<p>Bright pop songs with a full band.</p>', 1, ',13,', 1),
    (2, 'The Night Owls', 'Rock', '<p>Loud guitars, late hours.</p>', 2, ',11,', 1),
    (3, 'Blue Harbor', 'Folk rock', '<p>Harmonies from the coast.</p>', NULL, ',11,13,', 1),
    (4, 'Echo Valley', 'Electro', '<p>Layered synths and live drums.</p>', NULL, ',12,', 1),
    (5, 'Neon Parade', 'Electro pop', '<p>Dance music in bright colours.</p>', NULL, ',12,13,', 1),
    (6, 'Silver Foxes', 'Rock', '<p>Classic rock played by its veterans.</p>', NULL, ',11,', 1),
    (7, 'Velvet Static', 'Techno', '<p>Long hypnotic sets.</p>', NULL, ',12,', 1),
    (8, 'Zephyr', 'DJ', '<p>House records until dawn.</p>', NULL, ',12,', 0);

INSERT INTO Events (_id, title, subtitle, description, sort_order, tags, discoverable) VALUES
    (1, 'Opening Parade', 'Day 1', '<p>A walk with drums through the site to open the festival.</p><p>See <a href="internal://events">all events</a>, <a href="internal://allshows">all shows</a>, <a href="internal://venuediscover">the venues</a> and <a href="internal://journey/localhost/journey">your festival journey</a>.</p>', 1, ',32,', 1),
    (2, 'Songwriting Workshop', 'Talk', '<p>Artists of the line-up talk about writing songs.</p><p>Then try <a href="internal://audioquiz/https://www.deezer.com/playlist/42">the music quiz</a>, watch <a href="internal://videos">the videos</a>, answer <a href="internal://form">our survey</a> or visit <a href="internal://deezerviplounge">the Deezer VIP lounge</a>.</p>', NULL, ',31,', 0),
    (3, 'Fireworks', 'Closing night', '<p>Fireworks over the meadow.</p>', 2, ',32,', 1);

-- Day 1 (yesterday), day 2 (today) and day 3 (tomorrow); shows 7 to 10 are around the hour the
-- database is built: one on air, one next, one ended, one without an end time started 30 minutes
-- before.
INSERT INTO Shows (_id, venue_id, object_type, object_id, date_start, time_start, date_end, time_end, tags) VALUES
    (1, 1, 2, 3, date('now', 'localtime', '-1 day'), '18:00:00', date('now', 'localtime', '-1 day'), '19:15:00', ',21,'),
    (2, 1, 2, 1, date('now', 'localtime', '-1 day'), '21:00:00', date('now', 'localtime', '-1 day'), '22:30:00', ',21,'),
    (3, 2, 2, 5, date('now', 'localtime', '-1 day'), '19:30:00', date('now', 'localtime', '-1 day'), '20:45:00', ',21,'),
    (4, 3, 2, 7, date('now', 'localtime', '-1 day'), '23:00:00', date('now', 'localtime'), '01:00:00', ',22,'),
    (5, 3, 2, 8, date('now', 'localtime'), '01:00:00', date('now', 'localtime'), '03:00:00', ',22,'),
    (6, 2, 0, 1, date('now', 'localtime', '-1 day'), '16:00:00', date('now', 'localtime', '-1 day'), '17:00:00', NULL),
    (7, 1, 2, 2, date('now', 'localtime', '-1 hour'), strftime('%H:00:00', 'now', 'localtime', '-1 hour'), date('now', 'localtime', '+1 hour'), strftime('%H:00:00', 'now', 'localtime', '+1 hour'), ',21,'),
    (8, 2, 2, 4, date('now', 'localtime', '+1 hour'), strftime('%H:00:00', 'now', 'localtime', '+1 hour'), date('now', 'localtime', '+2 hours'), strftime('%H:00:00', 'now', 'localtime', '+2 hours'), ',21,'),
    (9, 3, 2, 6, date('now', 'localtime', '-3 hours'), strftime('%H:00:00', 'now', 'localtime', '-3 hours'), date('now', 'localtime', '-2 hours'), strftime('%H:00:00', 'now', 'localtime', '-2 hours'), ',21,'),
    (10, 2, 2, 5, date('now', 'localtime', '-30 minutes'), strftime('%H:%M:00', 'now', 'localtime', '-30 minutes'), NULL, NULL, ',22,'),
    (11, 2, 0, 2, date('now', 'localtime'), '14:00:00', date('now', 'localtime'), '15:30:00', NULL),
    (12, 1, 2, 3, date('now', 'localtime'), '20:00:00', date('now', 'localtime'), '21:15:00', ',21,'),
    (13, 3, 2, 8, date('now', 'localtime'), '23:30:00', date('now', 'localtime', '+1 day'), '01:30:00', ',22,'),
    (14, 1, 2, 1, date('now', 'localtime', '+1 day'), '22:00:00', date('now', 'localtime', '+1 day'), '23:30:00', ',21,'),
    (15, 1, 2, 6, date('now', 'localtime', '+1 day'), '19:00:00', date('now', 'localtime', '+1 day'), '20:15:00', ',21,'),
    (16, 2, 2, 4, date('now', 'localtime', '+1 day'), '17:00:00', date('now', 'localtime', '+1 day'), '18:00:00', ',21,'),
    (17, 2, 2, 2, date('now', 'localtime', '+1 day'), '20:30:00', date('now', 'localtime', '+1 day'), '21:45:00', ',21,'),
    (18, 3, 2, 7, date('now', 'localtime', '+1 day'), '23:45:00', date('now', 'localtime', '+2 days'), '02:00:00', ',22,'),
    (19, 1, 0, 3, date('now', 'localtime', '+1 day'), '23:45:00', NULL, NULL, NULL),
    (20, 3, 0, 2, date('now', 'localtime', '+1 day'), '15:00:00', date('now', 'localtime', '+1 day'), '16:30:00', NULL);

INSERT INTO Maps (_id, name, show_google_map, center_latitude, center_longitude, center_radius, friends_finder_activated, sort_order, has_overlay, overlay_suffix, zoom_level) VALUES
    (1, 'Festival site', 1, 47.2104, -1.5600, 400, 1, 1, 1, '100', 7);

INSERT INTO VenuesLocations (map_id, venue_id, latitude, longitude)
    SELECT 1, _id, gps_latitude, gps_longitude FROM Venues;

INSERT INTO MobileHomeScreen (date_start, feature_url) VALUES
    (NULL, 'discover'),
    (date('now', 'localtime', '-1 day') || ' 00:00:00', 'shows'),
    (date('now', 'localtime', '+2 days') || ' 00:00:00', 'discover');

INSERT INTO Config (key, value) VALUES
    ('event_date_start', date('now', 'localtime', '-1 day')),
    ('event_date_end', date('now', 'localtime', '+1 day')),
    ('pelvevik_date_start', date('now', 'localtime', '-1 day')),
    ('pelvevik_date_end', date('now', 'localtime', '+1 day')),
    ('friendfinder_date_start', date('now', 'localtime', '-1 day')),
    ('friendfinder_date_end', date('now', 'localtime', '+1 day')),
    ('map_is_advanced', '1'),
    ('object_rating_enabled', '1'),
    ('user_state_enabled', '0'),
    ('discover_header_visible', '1'),
    ('discover_header_link', ''),
    ('discover_use_wide_images', '0'),
    ('discover_use_wide_headliner_images', '1'),
    ('discover_use_wide_images_venue', '0'),
    ('discover_use_wide_headliner_images_venue', '1'),
    ('discover_during_mode', '1'),
    ('discover_sort_mode', 'sort_order'),
    ('venue_discover_sort_mode', 'alphabetical'),
    ('schedule_event_with_sort_orders', '1'),
    ('schedule_artist_with_sort_orders', '1'),
    ('mobileoption_participants_list_headliner_sorting', '1'),
    ('schedule_venue_with_coordinates', '1'),
    ('schedule_shows_on_more_than_one_venue', '1'),
    ('feature_fav_sync', '1'),
    ('feature_fav_share', '1'),
    ('web_deployed', '1'),
    ('left_menu_open', '0'),
    ('batterycharging_enabled', '1'),
    ('batterycharging_link', 'http://localhost/batterycharging'),
    ('cashless_provider_info', ''),
    ('radio_url', 'https://www.deezer.com/radio-37151'),
    ('playlist_url', 'https://www.deezer.com/playlist/42'),
    ('video_webview_url', 'http://localhost/videos'),
    ('tickets_url', 'http://localhost/tickets'),
    ('infos_url', 'http://localhost/infos'),
    ('ad_display_time', '5'),
    ('pelvevik_appkey', 'sample-app-key'),
    ('journey_geofences', '1:47.2105:-1.5612:60,2:47.2121:-1.5580:50,3:47.2090:-1.5575:40'),
    ('beacons_enabled', '1'),
    ('beacons_config', '[{"uuid":"5a4bcfce-174e-4bac-a814-092e77f6b7e5","major":1,"minor":1,"is_active":true,"triggers":[{"id":"main_stage_welcome","mode":"onEnter","range_time":60,"actions":[{"type":"notify","id":"welcome","title":"Welcome","message":"You are next to the Main Stage."}]}]}]');
