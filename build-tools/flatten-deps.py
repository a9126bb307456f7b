#!/usr/bin/env python3
"""Maintainer tool (not run by the build): prints a flat, Gradle-like dependency list for the pom.

AndroidX/Material POMs often name AAR dependencies without <type>aar</type> (Maven then asks for a .jar that
does not exist), and Maven picks the nearest version, not the highest as Gradle does. This walks the POMs
from the given roots, keeps the HIGHEST version of each group:artifact (also honouring the version
constraints of the Gradle module metadata, which keep e.g. all androidx.lifecycle modules at one version), finds each one's real file type
(aar or jar) and prints <dependency> entries, each with every transitive dependency excluded, to paste into
the pom:   python3 build-tools/flatten-deps.py androidx.appcompat:appcompat:1.7.1 com.google.android.material:material:1.12.0 ...
Options: --skip g:a (leave out, e.g. kotlin-stdlib managed elsewhere), --pin g:a:v (force a version).
"""
import json, os, re, subprocess, sys

M2 = os.path.expanduser('~/.m2/repository')

def vkey(v):
    parts = re.split(r'[.-]', v)
    return [(0, int(p), '') if p.isdigit() else (-1, 0, p) for p in parts] + [(0, 0, 'z')]  # 1.0-rc01 < 1.0

def path(g, a, v, ext):
    return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.{ext}"

def fetch(g, a, v, ext):
    p = path(g, a, v, ext)
    if not os.path.exists(p):
        subprocess.run(['mvn', '-q', 'dependency:get', f'-Dartifact={g}:{a}:{v}:{ext}', '-Dtransitive=false'],
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL, stdin=subprocess.DEVNULL)
    return p if os.path.exists(p) else None

def deps(g, a, v):
    p = fetch(g, a, v, 'pom')
    if not p:
        sys.exit(f'no POM for {g}:{a}:{v}')
    t = open(p).read()
    t = re.sub(r'<dependencyManagement>.*?</dependencyManagement>', '', t, flags=re.S)
    out = []
    for d in re.findall(r'<dependency>(.*?)</dependency>', t, flags=re.S):
        f = lambda k: (re.search(f'<{k}>(.*?)</{k}>', d, re.S) or [None, ''])[1].strip()
        if f('scope') in ('test', 'provided', 'system') or f('optional') == 'true':
            continue
        out.append((f('groupId'), f('artifactId'), f('version').strip('[]')))
    return out

def constraints(g, a, v):
    """Gradle module metadata (.module) constraints, e.g. lifecycle-* all at one version; POMs lack them."""
    p = fetch(g, a, v, 'module')
    if not p:
        return []
    out = set()
    for var in json.load(open(p)).get('variants', []):
        for c in var.get('dependencyConstraints', []):
            v2 = (c.get('version') or {}).get('requires') or (c.get('version') or {}).get('strictly')
            if v2:
                out.add((c['group'], c['module'], v2))
    return sorted(out)

def main(args):
    roots, skip, pin = [], set(), {}
    it = iter(args)
    for x in it:
        if x == '--skip': skip.add(next(it))
        elif x == '--pin': g, a, v = next(it).split(':'); pin[f'{g}:{a}'] = v
        else: roots.append(tuple(x.split(':')))
    sel = {f'{g}:{a}': v for g, a, v in roots}
    sel.update(pin)
    while True:
        req, seen, todo = {}, set(), [f'{g}:{a}' for g, a, _ in roots]
        while todo:
            ga = todo.pop()
            if ga in seen or ga in skip: continue
            seen.add(ga)
            g, a = ga.split(':')
            for dg, da, dv in deps(g, a, sel[ga]):
                k = f'{dg}:{da}'
                if k in skip or not dv: continue
                req.setdefault(k, set()).add(dv)
                if k not in sel: sel[k] = dv
                todo.append(k)
        for ga in list(seen):  # constraints only raise versions of modules already in the graph
            g, a = ga.split(':')
            for cg, ca, cv in constraints(g, a, sel[ga]):
                k = f'{cg}:{ca}'
                if k in seen and k not in skip:
                    req.setdefault(k, set()).add(cv)
        changed = False
        for k, vs in req.items():
            best = pin.get(k) or max(vs | {sel[k]}, key=vkey)
            if best != sel[k]: sel[k] = best; changed = True
        if not changed: break
    print('    <!-- flat list made by build-tools/flatten-deps.py; roots: ' + ' '.join(':'.join(r) for r in roots)
          + (('; pinned: ' + ' '.join(f'{k}:{v}' for k, v in pin.items())) if pin else '') + ' -->')
    for ga in sorted(seen - skip):
        g, a = ga.split(':'); v = sel[ga]
        typ = 'aar' if fetch(g, a, v, 'aar') else ('jar' if fetch(g, a, v, 'jar') else None)
        if typ is None:  # e.g. a Kotlin Multiplatform root: its POM names the -android / -jvm artifact
            print(f'    <!-- {ga}:{v}: no aar or jar (a POM-only root), its dependencies are listed -->')
            continue
        t = '<type>aar</type>' if typ == 'aar' else ''
        print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')

main(sys.argv[1:])
