#!/usr/bin/perl
# Rewrites an AAR's res/ (written for aapt2) in place into forms Debian's aapt v1 accepts.
# Reads the file names (one a line) from stdin; uses core Perl only.
#  values*/ : <id name="x"/>                 -> <item type="id" name="x"/>
#             <attr format=".." name="android:x"/> in a declare-styleable -> <attr name="android:x"/>
#             <dimen name="x">30%</dimen>       -> <item name="x" type="dimen" format="fraction">30%</item>
#  all      : <macro name="m">v</macro> dropped, @macro/m -> v
#  non-values: "@id/x" -> "@+id/x" (aapt v1 wants an id declared before it is referenced)
use strict; use warnings;
my @files = map { chomp; $_ } <STDIN>;
my (%text, %macro);
for my $f (@files) {
  open(my $h, '<', $f) or next; local $/; $text{$f} = <$h>; close $h;
  while ($text{$f} =~ /<macro name="([^"]+)">(.*?)<\/macro>/gs) { $macro{$1} = $2; }
}
for my $f (@files) {
  my $x = $text{$f}; next unless defined $x; my $o = $x;
  if ($f =~ m{/values[^/]*/[^/]+$}) {
    $x =~ s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
    $x =~ s{<id name="([^"]*)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    $x =~ s{<attr format="[^"]*" name="(android:[^"]*)"}{<attr name="$1"}g;
    $x =~ s{<attr name="(android:[^"]*)" format="[^"]*"}{<attr name="$1"}g;
    $x =~ s{<dimen name="([^"]*)">\s*([-0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
    $x =~ s{[ \t]*<macro name="[^"]+">.*?</macro>[ \t]*\n?}{}gs;
  } else {
    $x =~ s{"\@id/}{"\@+id/}g;
  }
  if (%macro) { for (1..5) { last unless $x =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $macro{$1} ? $macro{$1} : "\@MACRO/$1"}ge; } $x =~ s{\@MACRO/}{\@macro/}g; }
  if ($x ne $o) { open(my $h, '>', $f) or die "$f: $!"; print $h $x; close $h; }
}
