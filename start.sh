#!/usr/bin/env bash
# Builds what is needed and starts Sheet Music Teacher with the generator library in ./plugins and the
# stand-ins of stubs/ on the class path. Arguments go to the program (-debug adds the Debug menu).
# MAIN_CLASS=test.Tester (or test.RenderingTest, test.ModelToViewTest) starts another window the same way.
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests package
mkdir -p plugins
cp 002_generator/target/smt-generator-1.0.jar plugins/
exec java -cp 001_com/target/smt-1.0.jar:stubs/target/smt-stubs-1.0.jar "${MAIN_CLASS:-com.mirevo.smt.SheetMusicTeacher}" "$@"
