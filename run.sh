#!/bin/bash
# Builds the MIDlet, starts the portal stand-in on a free loopback port and opens the MIDlet in
# MicroEmulator's window (240x320). Files of the JSR-75 file system and the record stores live
# under target/phone (kept between runs). On a machine with no display: xvfb-run ./run.sh
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
CP="target/classes:$(sed 's/\x1b\[[0-9;]*m//g' target/cp.txt | tr ':' '\n' | grep -v -e cldcapi11 -e midpapi20 | paste -sd:)"
mkdir -p target/phone/.microemulator/filesystem/root1
# A few small files to pick for uploads (Capture: photo, audio/video) and channel thumbnails:
# a picture, and one second of silence as an 8 kHz 8-bit mono WAV.
FS=target/phone/.microemulator/filesystem/root1
mkdir -p "$FS/photos" "$FS/media"
[ -e "$FS/photos/sample.png" ] || cp src/main/resources/img/top.png "$FS/photos/sample.png"
[ -e "$FS/media/silence.wav" ] || { printf 'RIFF\x64\x1f\x00\x00WAVEfmt \x10\x00\x00\x00\x01\x00\x01\x00\x40\x1f\x00\x00\x40\x1f\x00\x00\x01\x00\x08\x00data\x40\x1f\x00\x00'; head -c 8000 /dev/zero | tr '\0' '\200'; } > "$FS/media/silence.wav"
rm -f target/portal.port
java -cp "$CP" portal.PortalServer 0 > target/portal.port &
SERVER=$!
trap 'kill $SERVER' EXIT
while [ ! -s target/portal.port ]; do sleep 0.2; done
java -Duser.home="$PWD/target/phone" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$(head -1 target/portal.port)" \
	-Dsms.outbox=target/phone/sms-outbox.txt -Dfileconn.dir.photos=file:///root1/ -cp "$CP" org.microemu.app.Main \
	--usesystemclassloader --resizableDevice 240 320 --impl org.microemu.cldc.file.FileSystem --rms file \
	com.raldenex.midlet.AppMIDlet --propertiesjad portal-client.jad
